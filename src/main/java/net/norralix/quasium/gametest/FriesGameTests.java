/*
 * Checks in a live level what eating fries does to a fake player and how a golem's mood meter
 * takes fries. The player test compares a kaif of zero with a kaif of exactly the configured
 * minimum: both get the base food, and only the second gets the extra food, the SNACKED effect and
 * a KaifDecay percent of zero. The golem test checks that fries map to the FRIES food and raise
 * the meter by the apple percentage. Every eater starts from zero food and zero saturation, so the
 * food level read afterwards is exactly what one serving gave.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.effect.ModEffects;
import net.norralix.quasium.golem.GolemMood;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.mind.KaifDecay;

/** In-world checks for fries: the smoker's snack, and the golem's meal. */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class FriesGameTests {
    private static final String TEMPLATE = "empty";
    /**
     * The food level expected after one serving eaten from an empty bar; the high case adds the
     * configured extra on top of it.
     */
    private static final int FRIES_FOOD = 6;

    private FriesGameTests() {
    }

    @GameTest(template = TEMPLATE)
    public static void friesAreASmokersSnackOnlyWhenHigh(final GameTestHelper helper) {
        // A kaif of 0 stands as the sober case.
        ServerPlayer sober = eater(helper, "sober-eater", 0);
        new ItemStack(ModItems.FRIES.get()).finishUsingItem(helper.getLevel(), sober);
        helper.assertValueEqual(sober.getFoodData().getFoodLevel(), FRIES_FOOD,
                "food of fries eaten sober");
        helper.assertFalse(sober.hasEffect(ModEffects.SNACKED), "sober fries held kaif");

        // Kaif is set to exactly the configured minimum, so the threshold value itself must be
        // enough to count as high.
        ServerPlayer high = eater(helper, "high-eater", Config.FRIES_MUNCHIES_MIN_KAIF.getAsInt());
        new ItemStack(ModItems.FRIES.get()).finishUsingItem(helper.getLevel(), high);
        // If the extra were 2, the expected level would be 6 + 2 = 8.
        helper.assertValueEqual(high.getFoodData().getFoodLevel(),
                FRIES_FOOD + Config.FRIES_MUNCHIES_EXTRA_FOOD.getAsInt(), "food of fries eaten high");
        // Both conditions share one assertion, so a failure does not say which one broke.
        helper.assertTrue(high.hasEffect(ModEffects.SNACKED)
                        && KaifDecay.percent(high) == 0,
                "fries eaten high should hold kaif");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void golemsEatFriesLikeApples(final GameTestHelper helper) {
        GolemMood mood = new GolemMood();
        // Starts the meter at 50.0, so with an apple percentage of 10 the assertion below expects
        // 60.0.
        mood.set(1, 50.0F);
        helper.assertValueEqual(GolemMood.Food.of(new ItemStack(ModItems.FRIES.get())),
                GolemMood.Food.FRIES, "golem food of fries");
        mood.feed(GolemMood.Food.FRIES);
        helper.assertValueEqual(mood.meter(), 50.0F + Config.GOLEM_APPLE_PCT.getAsInt(),
                "meter after fries");
        helper.succeed();
    }

    /**
     * Each call builds a profile with a random UUID and the given name, so the sober and high
     * players in one test are separate profiles.
     */
    private static ServerPlayer eater(final GameTestHelper helper, final String name, final int kaif) {
        ServerPlayer player = FakePlayerFactory.get(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), name));
        // With food and saturation both at zero, the food level after eating equals what the item
        // added.
        player.getFoodData().setFoodLevel(0);
        player.getFoodData().setSaturation(0.0F);
        PlayerKaifData.setKaifValue(player, kaif);
        return player;
    }
}

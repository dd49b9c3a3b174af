/*
 * Game tests check that a recipe item learns this world's secret flavor pair once carried, and
 * that only that pair raises the kaif of a soaked pack. The first test ticks a fresh recipe once
 * in a fake player's inventory and compares the stored mix with SecretMix.flavors for the level
 * seed. The second uses soak to fill two bowls, one with the seed's pair and one with a single
 * flavor swapped. It then polls both packs through kaif until they show the boosted and the plain
 * percentage. Every player comes from player, which asks the factory for a new profile on each
 * call.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.SoakingBowlBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.selection.SelectionConfig;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.selection.quality.LeafQuality;
import net.norralix.quasium.selection.quality.SecretMix;

/**
 * The world-seeded secret recipe.
 * <p>
 * A carried recipe names this world's flavor pair, and only that pair lifts the
 * kaif of a soaked pack; any other pair does not.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class SecretRecipeGameTests {

    /**
     * Structure template shared by every test here; with prefixing turned off, the name is used
     * without the class name in front.
     */
    private static final String TEMPLATE = "empty";
    /**
     * Star rating given to the leaf and to each essence, and the input LeafQuality.kaifPct turns
     * into the expected plain kaif.
     */
    private static final int STARS = 5;

    private SecretRecipeGameTests() {}

    /**
     * A random UUID means each call gets a separate profile, so fake players are never shared
     * between steps or bowls.
     */
    private static ServerPlayer player(GameTestHelper helper) {
        return FakePlayerFactory.get(helper.getLevel(), new GameProfile(UUID.randomUUID(), "mixer"));
    }

    @GameTest(template = TEMPLATE)
    public static void recipeReadsTheWorldSeedOnceCarried(GameTestHelper helper) {
        ItemStack recipe = new ItemStack(SelectionRegistry.SECRET_RECIPE.get());
        // Proves the component is absent before the tick, so a value found afterwards can only
        // have come from the tick.
        helper.assertFalse(recipe.has(SelectionRegistry.SECRET_MIX.get()),
                "a fresh recipe should still be unread");

        // Carrying the recipe for one tick makes it read the world seed.
        recipe.inventoryTick(helper.getLevel(), player(helper), 0, false);

        // If the tick did not set the component this is null, equals fails and the message prints
        // null.
        List<String> mix = recipe.get(SelectionRegistry.SECRET_MIX.get());
        helper.assertTrue(SecretMix.flavors(helper.getLevel().getSeed()).equals(mix),
                "the carried recipe should name this world's pair, got " + mix);
        helper.succeed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void onlyTheSecretPairBoostsThePack(GameTestHelper helper) {
        List<String> secret = SecretMix.flavors(helper.getLevel().getSeed());
        // Takes the first flavor in SecretMix.FLAVORS that is outside the secret pair; orElseThrow
        // fails the test if there is no such flavor.
        String stranger = SecretMix.FLAVORS.stream().filter(f -> !secret.contains(f)).findFirst().orElseThrow();

        // The bowls sit at separate positions, so each has its own block entity and pack.
        SoakingBowlBlockEntity secretBowl = soak(helper, new BlockPos(2, 1, 2), secret);
        // The pair keeps the first secret flavor and swaps only the second, so a full match is
        // required for the bonus.
        SoakingBowlBlockEntity plainBowl = soak(helper, new BlockPos(5, 1, 2),
                List.of(secret.get(0), stranger));

        int plain = LeafQuality.kaifPct(STARS);
        // Multiplying before dividing keeps integer rounding to one step, e.g. a plain 40 with a
        // bonus of 25 gives 40 * 125 / 100 = 50.
        int boosted = plain * (100 + SelectionConfig.SECRET_MIX_KAIF_BONUS_PCT.get()) / 100;

        // succeedWhen reruns the block each tick until both assertions pass or the 100-tick
        // timeout runs out. The empty-pack assertion inside kaif keeps it waiting until the pack
        // is done.
        helper.succeedWhen(() -> {
            helper.assertTrue(kaif(helper, secretBowl) == boosted,
                    "the secret pair should give " + boosted + "% kaif, got " + kaif(helper, secretBowl));
            helper.assertTrue(kaif(helper, plainBowl) == plain,
                    "another pair should stay at " + plain + "%, got " + kaif(helper, plainBowl));
        });
    }

    /**
     * Places a bowl, then inserts a fermented leaf at STARS by using the block with the leaf in
     * the main hand. It then adds each essence at STARS and stirs seven times, returning the bowl
     * so the caller can poll its result.
     */
    private static SoakingBowlBlockEntity soak(GameTestHelper helper, BlockPos pos, List<String> essences) {
        helper.setBlock(pos, ModBlocks.SOAKING_BOWL.get());
        SoakingBowlBlockEntity bowl = (SoakingBowlBlockEntity) helper.getBlockEntity(pos);
        ItemStack leaf = new ItemStack(ModItems.DIKAR_LEAVES.get());
        leaf.set(SelectionRegistry.LEAF_QUALITY.get(), STARS);
        leaf.set(ModDataComponents.FERMENTED.get(), true);
        ServerPlayer player = player(helper);
        player.setItemInHand(InteractionHand.MAIN_HAND, leaf);
        helper.useBlock(pos, player);
        essences.forEach(essence -> bowl.addEssence(essence, STARS));
        for (int stir = 0; stir < 7; stir++) bowl.stir();
        return bowl;
    }

    /**
     * Fails while the result is empty, otherwise returns the pack's kaif percentage, or 0 if the
     * pack has no such component.
     */
    private static int kaif(GameTestHelper helper, SoakingBowlBlockEntity bowl) {
        ItemStack pack = bowl.getResultItem();
        helper.assertFalse(pack.isEmpty(), "the pack is not ready yet");
        return pack.getOrDefault(SelectionRegistry.KAIF_PCT.get(), 0);
    }
}

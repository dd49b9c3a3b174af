/*
 * Checks the pure-tobacco challenge from two sides: a table of bowls run through
 * PureTobaccoSmokedTrigger.pureKind, then the loaded challenge advancement compared against
 * PureTobaccoSmokedTrigger.kinds before a fresh server player is driven through the trigger until
 * it completes. Bowls are built by bowl, one gram per slot in argument order. The kinds list feeds
 * the criteria check, the description count and the trigger loop alike, so a kind added there must
 * show up in the generated advancement too.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.advancements.triggers.PureTobaccoSmokedTrigger;
import net.norralix.quasium.advancements.triggers.QuasiumModAdvancements;
import net.norralix.quasium.component.ModDataComponents;

import org.jetbrains.annotations.Nullable;

/// The challenge for smoking every tobacco kind, flavors and varieties,
/// each from a pure bowl.
///
/// The trigger is checked on its server-free core —
/// PureTobaccoSmokedTrigger.pureKind and PureTobaccoSmokedTrigger.kinds —
/// and fired into a real player, so the content and the criteria cannot
/// drift apart.
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class PureTobaccoGameTests {

    private static final String TEMPLATE = "empty";
    /**
     * Looked up among the server's loaded advancements; without generated data the lookup gives
     * null and the test fails with the runData hint.
     */
    private static final ResourceLocation CHALLENGE = ResourceLocation.fromNamespaceAndPath(
            "quasium", "smokecraft/all_tobaccos");
    /**
     * MINT and BERRY differ only in their second argument, so a bowl holding both is expected to
     * count as a blend, not a pure bowl.
     */
    private static final ModDataComponents.BowlTobaccoGroup MINT =
            new ModDataComponents.BowlTobaccoGroup("regular", "mint", "regular", 0f, List.of());
    private static final ModDataComponents.BowlTobaccoGroup BERRY =
            new ModDataComponents.BowlTobaccoGroup("regular", "berry", "regular", 0f, List.of());

    private PureTobaccoGameTests() {
    }

    /**
     * onlyABowlOfOneKindCounts expects these to count by variety, as "self_mixed_" followed by it:
     * two dikar self-mixes with different essences give "self_mixed_dikar".
     */
    private static ModDataComponents.BowlTobaccoGroup selfMix(String variety, String essence) {
        return new ModDataComponents.BowlTobaccoGroup("self_mixed", essence, variety, 0.5f, List.of(), 10, 5);
    }

    /**
     * Starts from cleared contents and keeps each addSlot result, so bowl(MINT, BERRY) holds MINT
     * in slot 0 and BERRY in slot 1; bowl() with no arguments returns the cleared contents, which
     * must have no kind.
     */
    private static ModDataComponents.HookahBowlContents bowl(ModDataComponents.BowlTobaccoGroup... grams) {
        ModDataComponents.HookahBowlContents bowl = ModDataComponents.HookahBowlContents.cleared();
        for (int slot = 0; slot < grams.length; slot++) {
            bowl = bowl.addSlot(slot, grams[slot]);
        }
        return bowl;
    }

    /**
     * Comparing with Optional.ofNullable(kind) lets a null kind assert an empty result; the
     * message shows what pureKind actually returned.
     */
    private static void expect(GameTestHelper helper, ModDataComponents.HookahBowlContents bowl,
                               @Nullable String kind, String what) {
        Optional<String> pure = PureTobaccoSmokedTrigger.pureKind(bowl);
        helper.assertTrue(pure.equals(Optional.ofNullable(kind)),
                what + " should count as " + kind + ", got " + pure);
    }

    @GameTest(template = TEMPLATE)
    public static void onlyABowlOfOneKindCounts(GameTestHelper helper) {
        expect(helper, bowl(), null, "an empty bowl");
        expect(helper, bowl(MINT, MINT, MINT), "mint", "three grams of mint");
        expect(helper, bowl(MINT, BERRY), null, "mint with berry");
        // Burning the last slot of mint-with-berry is expected to leave mint, while burning a lone
        // mint gram leaves no kind, so ash must neither block nor make purity.
        expect(helper, bowl(MINT, BERRY).burnLastSlot(), "mint", "mint after the berry gram burned to ash");
        expect(helper, bowl(MINT).burnLastSlot(), null, "a bowl of ash");
        // Self-mixes count by their variety, not their flavor.
        expect(helper, bowl(selfMix("dikar", "mint"), selfMix("dikar", "berry")),
                "self_mixed_dikar", "two dikar self-mixes");
        expect(helper, bowl(selfMix("dikar", "mint"), selfMix("bolotnik", "mint")),
                null, "self-mixes of two varieties");
        expect(helper, bowl(MINT, selfMix("dikar", "mint")), null, "mint with a dikar self-mix");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void challengeNeedsEveryKindOnItsOwn(GameTestHelper helper) {
        List<String> kinds = PureTobaccoSmokedTrigger.kinds();
        helper.assertTrue(kinds.contains("mint") && kinds.contains("self_mixed_hybrid")
                        && kinds.contains("self_mixed_echo"),
                "tobacco kinds miss flavors or varieties: " + kinds);
        helper.assertTrue(kinds.contains("self_mixed_primordial"),
                "primordial grows in the Smokelands now, the challenge waits for it too: " + kinds);

        AdvancementHolder challenge = helper.getLevel().getServer().getAdvancements().get(CHALLENGE);
        helper.assertTrue(challenge != null, CHALLENGE + " is not loaded, run runData");
        Advancement advancement = challenge.value();
        // Compared as sets, so the order of kinds does not matter.
        helper.assertTrue(advancement.criteria().keySet().equals(Set.copyOf(kinds)),
                "criteria " + advancement.criteria().keySet() + " are not the tobacco kinds " + kinds);
        // One criterion per requirement group makes every kind required; a group of two would let
        // either kind stand in for the other.
        helper.assertTrue(advancement.requirements().requirements().stream().allMatch(group -> group.size() == 1),
                "every kind has to be required on its own: " + advancement.requirements());
        // The description is expected to be translatable text with a single numeric argument equal
        // to the number of kinds.
        Object[] args = ((TranslatableContents) advancement.display().orElseThrow()
                .getDescription().getContents()).getArgs();
        helper.assertTrue(args.length == 1 && ((Number) args[0]).intValue() == kinds.size(),
                "description should count " + kinds.size() + " kinds, got " + Arrays.toString(args));

        // The trigger path: one blend rejected, one pure bowl per kind counts.
        ServerLevel level = helper.getLevel();
        // A bare player built straight from the server, never added to the level; the finally
        // stops its advancement listeners even when an assertion throws.
        ServerPlayer taster = new ServerPlayer(level.getServer(), level,
                new GameProfile(UUID.randomUUID(), "taster"), ClientInformation.createDefault());
        try {
            AdvancementProgress progress = taster.getAdvancements().getOrStartProgress(challenge);

            // Checked before any pure bowl, so the blend must leave the challenge with no progress
            // at all.
            PureTobaccoSmokedTrigger.fire(taster, bowl(MINT, BERRY));
            helper.assertFalse(progress.hasProgress(), "a blend of mint and berry counted");

            PureTobaccoSmokedTrigger.fire(taster, bowl(MINT, MINT));
            helper.assertTrue(progress.getCriterion("mint").isDone(), "a bowl of pure mint did not count");

            // The remaining kinds go straight through the trigger.
            List<String> unsmoked = kinds.stream().filter(other -> !other.equals("mint")).toList();
            // Asserting "not done" before each call shows the challenge finishes only on the last
            // kind; these calls pass the kind straight to the trigger and skip pureKind.
            for (String kind : unsmoked) {
                helper.assertFalse(progress.isDone(), "the challenge was done before " + kind);
                QuasiumModAdvancements.PURE_TOBACCO_SMOKED.get().trigger(taster, kind);
            }
            helper.assertTrue(progress.isDone(), "smoking every kind did not finish the challenge");
        } finally {
            taster.getAdvancements().stopListening();
        }
        helper.succeed();
    }
}

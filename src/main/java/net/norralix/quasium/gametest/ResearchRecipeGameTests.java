/*
 * Game tests that check which quasium recipes end up in a player's recipe book after smokecraft
 * steps and after research study. TAUGHT_BY_NODE is the shared fixture: the bellows test flattens
 * it to prove none of its recipes leak early, and the per-node test walks it to check that each
 * node teaches its own list and nothing from the others. Steps are fired through SmokecraftTrigger
 * on players made by AdvancementTestKit, and the knows helper reads the result straight from the
 * server recipe book.
 */
package net.norralix.quasium.gametest;

import java.util.List;
import java.util.Map;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.mind.MindRegistry;
import net.norralix.quasium.mind.research.Research;

/**
 * Checks for the bellows step and the machine nodes: the machines' own recipes are taught by
 * their research nodes, not by the earlier smokecraft steps.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class ResearchRecipeGameTests {

    /**
     * Each test acts only on players, so the empty structure is enough to run them in.
     */
    private static final String TEMPLATE = "empty";

    /** Every machine node and the recipes only it teaches. */
    private static final Map<String, List<String>> TAUGHT_BY_NODE = Map.of(
            "research_notes_sorting", List.of("note_filter", "smoke_sorter"),
            "research_notes_pump", List.of("essence_pump", "auto_distiller"),
            "research_notes_kiln", List.of("smoke_kiln"),
            "research_draft_boiler", List.of("smoke_boiler"),
            "research_draft_quasium_pipes", List.of("quasium_pipe", "quasium_fan"),
            "research_smog_ventilation", List.of("ventilation"),
            "research_smoke_cannon", List.of("smoke_cannon"));

    private ResearchRecipeGameTests() {
    }

    /**
     * Recipe names in this class are bare paths; "smoke_cannon", for example, becomes
     * quasium:smoke_cannon.
     */
    private static ResourceLocation id(final String path) {
        return ResourceLocation.fromNamespaceAndPath("quasium", path);
    }

    /**
     * The tests assert right after firing a step, so they rely on the award reaching the book
     * within that same call.
     */
    private static boolean knows(final ServerPlayer player, final String recipe) {
        return player.getRecipeBook().contains(id(recipe));
    }

    /** The distill and the bellows still teach their recipes; none of the machines behind research. */
    @GameTest(template = TEMPLATE)
    public static void theDistillAndTheBellowsTeachNoMachineThatTreatisesOpen(final GameTestHelper helper) {
        final ServerPlayer player = AdvancementTestKit.realPlayer(helper, "bellows-pumper");

        // Distill fires before bellows, so the checks below judge what both steps teach together.
        SmokecraftTrigger.fire(player, "distill");
        SmokecraftTrigger.fire(player, "bellows");

        helper.assertTrue(AdvancementTestKit.earned(player, "smokecraft/bellows"),
                "pumping the bellows should complete the bellows step");
        helper.assertTrue(knows(player, "flask_charger") && knows(player, "pneumatic_hammer") && knows(player, "copper_pipe"),
                "the distill and bellows steps still teach pipes, the flask charger and the hammer");
        // Flattens all seven lists, ten recipes in total, and collects every leaked name so a
        // failure reports all of them at once.
        final List<String> leaked = TAUGHT_BY_NODE.values().stream().flatMap(List::stream)
                .filter(recipe -> knows(player, recipe))
                .toList();
        helper.assertTrue(leaked.isEmpty(), "the bellows taught recipes that only research opens: " + leaked);

        // Recipes an old save already knows stay known when the bellows step fires again.
        final ServerPlayer veteran = AdvancementTestKit.realPlayer(helper, "old-save-smith");
        // The veteran already holds two machine recipes that bellows does not teach, so re-firing
        // bellows must leave them in place.
        veteran.awardRecipesByKey(List.of(id("smoke_cannon"), id("quasium_fan")));
        SmokecraftTrigger.fire(veteran, "bellows");
        helper.assertTrue(knows(veteran, "smoke_cannon") && knows(veteran, "quasium_fan"),
                "recipes an old save already knows stay known");
        helper.succeed();
    }

    /** Studying the sorting node with a treatise and enough insight teaches its recipes. */
    @GameTest(template = TEMPLATE)
    public static void studyingTheSortingNodeTeachesTheFilterAndTheSorter(final GameTestHelper helper) {
        // The insight and treatise counts come from the tier one config values, so the test
        // follows any change to them.
        final ServerPlayer player = AdvancementTestKit.realPlayer(helper, "sorting-scholar");
        // Give the insight and the treatises the first tier asks for
        PlayerMagicData.addInsight(player, MindConfig.tier(MindConfig.TIER_INSIGHT, 1));
        player.getInventory().add(new ItemStack(MindRegistry.TREATISE.get(),
                MindConfig.tier(MindConfig.TIER_TREATISES, 1)));
        helper.assertFalse(knows(player, "note_filter"), "the filter stays unknown before the node");

        // study returns whether the node opened and takes the full namespaced node id, unlike the
        // bare recipe paths used by knows.
        helper.assertTrue(Research.study(player, "quasium:research_notes_sorting"),
                "the tier one sorting node should open for a treatise and insight");
        helper.assertTrue(knows(player, "note_filter") && knows(player, "smoke_sorter"),
                "the node should teach the note filter and the smoke sorter");
        helper.succeed();
    }

    /** Each machine node teaches its own recipes, and none of another node's. */
    @GameTest(template = TEMPLATE)
    public static void everyMachineNodeTeachesItsRecipesThroughItsOwnStep(final GameTestHelper helper) {
        // realPlayer is called once per node rather than once overall, because the extra check
        // below would fail if one player carried recipes from an earlier node.
        TAUGHT_BY_NODE.forEach((node, recipes) -> {
            final ServerPlayer player = AdvancementTestKit.realPlayer(helper, "node-student");
            // Research steps go through the same trigger as the smokecraft steps, with the node
            // name after a "research:" prefix, for example "research:research_notes_kiln".
            SmokecraftTrigger.fire(player, "research:" + node);

            final List<String> missing = recipes.stream().filter(recipe -> !knows(player, recipe)).toList();
            helper.assertTrue(missing.isEmpty(), node + " did not teach " + missing);
            // For the kiln node this covers the other six lists, nine recipes, and every one of
            // them must stay unknown.
            final List<String> extra = TAUGHT_BY_NODE.entrySet().stream()
                    .filter(entry -> !entry.getKey().equals(node))
                    .flatMap(entry -> entry.getValue().stream())
                    .filter(recipe -> knows(player, recipe))
                    .toList();
            helper.assertTrue(extra.isEmpty(), node + " also taught " + extra);
        });
        // This is reached only when no assertion above threw, which also covers every node in the
        // loop.
        helper.succeed();
    }
}

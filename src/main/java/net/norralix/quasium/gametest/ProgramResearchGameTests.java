/*
 * Game tests that tie the golem block groups to the research codex and to the program table. The
 * first walks BRANCH in order: each group's article must be research in the golems category, carry
 * its position as tier, require exactly the node before it, and be available. The second compares
 * each node's cost, for one fresh player, with the notes research named in SAME_TIER. The third
 * puts a real table down and shows table edits and ProgramUnlocks.mayUse following the research a
 * survival player holds, studied or granted. Articles come from the mod's progression article
 * manager, looked up by a group's research id or a quasium path.
 */
package net.norralix.quasium.gametest;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.QuasiumMod;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.golem.program.BlockGroup;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.Check;
import net.norralix.quasium.golem.program.ProgramEdit;
import net.norralix.quasium.golem.program.ProgramPath;
import net.norralix.quasium.golem.program.ProgramTableBlockEntity;
import net.norralix.quasium.golem.program.ProgramUnlocks;
import net.norralix.quasium.mind.MindData;
import net.norralix.quasium.mind.MindRegistry;
import net.norralix.quasium.mind.research.MindView;
import net.norralix.quasium.mind.research.Research;
import net.norralix.quasium.mind.research.ResearchRules;
import net.norralix.quasium.progression.ProgressionArticle;
import net.norralix.quasium.progression.ProgressionCategory;
import net.norralix.quasium.progression.ResearchNode;

/**
 * The progressive table through the Research Codex: the golems branch reads like
 * the other branches, costs what the same tier of notes costs, opens a block
 * group the moment it is learned -- and the group map, the codex pages and the
 * actual capabilities cannot drift apart.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class ProgramResearchGameTests {
    private static final String TEMPLATE = "empty";

    private ProgramResearchGameTests() {
    }

    /** Where the table stands for the study case. */
    private static final BlockPos TABLE = new BlockPos(4, 1, 4);

    /** The golem block groups, in the order of their tiers. */
    private static final List<BlockGroup> BRANCH = List.of(BlockGroup.LOOPS, BlockGroup.CONDITIONS, BlockGroup.REDSTONE);

    /** The notes research at the same tier of the codex, per group. */
    private static final Map<BlockGroup, String> SAME_TIER = Map.of(
            BlockGroup.LOOPS, "research_notes_sorting",
            BlockGroup.CONDITIONS, "research_notes_pump",
            BlockGroup.REDSTONE, "research_notes_kiln");

    private static ProgressionArticle node(BlockGroup group) {
        // Looks the node up by the group's own research id rather than by a path string.
        return QuasiumMod.getProgressionArticleManager().getArticles().get(group.research());
    }

    /**
     * Builds a quasium-namespace id from a bare path such as research_notes_kiln.
     */
    private static ProgressionArticle article(String path) {
        return QuasiumMod.getProgressionArticleManager()
                .getArticles().get(ResourceLocation.fromNamespaceAndPath("quasium", path));
    }

    /**
     * counting leads to forks leads to the signal, in that order and in a branch
     * of their own: each node asks for the one before it.
     */
    @GameTest(template = TEMPLATE)
    public static void theGolemsBranchClimbsFromCountingThroughForksToTheSignal(GameTestHelper helper) {
        RecipeManager recipes = helper.getLevel().getRecipeManager();
        // Carries the previous tier's research id as a string; null before tier 1, so that tier
        // expects no prerequisites.
        String required = null;
        for (int tier = 1; tier <= BRANCH.size(); tier++) {
            BlockGroup group = BRANCH.get(tier - 1);
            ProgressionArticle article = node(group);
            helper.assertTrue(article != null && article.isResearch(),
                    group + " has no research node " + group.research());
            helper.assertTrue(ProgressionCategory.RESEARCH_GOLEMS.id().equals(article.getCategory()),
                    group.research() + " sits outside the golems branch");

            ResearchNode research = article.getResearch();
            helper.assertTrue(research.tier() == tier,
                    group.research() + " is tier " + research.tier() + ", the branch wants " + tier);
            // CONDITIONS at tier 2, for example, must list exactly LOOPS's id and nothing else.
            List<String> wanted = required == null ? List.of() : List.of(required);
            helper.assertTrue(research.requires().equals(wanted),
                    group.research() + " asks for " + research.requires() + " instead of " + wanted);
            // Availability is judged against the level's recipe manager: a recipe id counts as
            // present when byKey finds it.
            helper.assertTrue(ResearchRules.available(research, recipe -> recipes.byKey(recipe).isPresent()),
                    group.research() + " is hidden");
            // Handed on so the next tier's requirement check compares against this node.
            required = group.research().toString();
        }
        helper.assertTrue(ProgressionCategory.RESEARCH_GOLEMS.research(),
                "the golems branch should be a tab of the codex");
        helper.succeed();
    }

    /**
     * each golem node costs what the notes research at the same tier costs.
     */
    @GameTest(template = TEMPLATE)
    public static void golemNodesCostWhatTheNotesBranchCostsAtTheirTier(GameTestHelper helper) {
        // One view of a new player is used for both sides, so any part of the cost that depends on
        // the player is equal.
        MindView newcomer = MindView.of(AdvancementTestKit.realPlayer(helper, "codex-reader"));
        for (BlockGroup group : BRANCH) {
            ResearchRules.Cost golem = ResearchRules.cost(node(group).getResearch(), newcomer);
            ResearchRules.Cost neighbour = ResearchRules.cost(article(SAME_TIER.get(group)).getResearch(), newcomer);
            // Totals the amounts across every note kind in the cost.
            int golemMl = golem.notes().values().stream().mapToInt(Integer::intValue).sum();
            int neighbourMl = neighbour.notes().values().stream().mapToInt(Integer::intValue).sum();
            // Compares treatises, insight, the number of note kinds and the total amount, but not
            // which kinds; notes {a:2, b:1} against {c:1, d:2} would pass.
            helper.assertTrue(golem.treatises() == neighbour.treatises()
                            && golem.insight() == neighbour.insight()
                            && golem.notes().size() == neighbour.notes().size()
                            && golemMl == neighbourMl,
                    group.research() + " costs " + golem
                            + ", " + SAME_TIER.get(group) + " costs " + neighbour);
        }
        helper.succeed();
    }

    /**
     * studying the nodes opens their blocks on a real table: loops wait for the
     * first node, conditions for the second, redstone for the third.
     */
    @GameTest(template = TEMPLATE)
    public static void studyingANodeOpensItsBlocksOnTheTable(GameTestHelper helper) {
        ProgramTableBlockEntity table = GolemTestKit.programTable(helper, TABLE);
        ServerPlayer player = AdvancementTestKit.realPlayer(helper, "golem-student");
        // Survival mode, so the player gets no creative allowance and the table's locks apply.
        player.setGameMode(GameType.SURVIVAL);

        // Path [0] is the first slot of the table's program.
        ProgramPath first = new ProgramPath(List.of(0));
        helper.assertFalse(ProgramUnlocks.mayUse(player, BlockGroup.LOOPS),
                "loops are locked before Counting");
        // apply returns false when the edit is refused; REPEAT stands in for the loops group.
        helper.assertFalse(table.apply(
                        ProgramEdit.add(first, BlockKind.REPEAT), player, ItemStack.EMPTY),
                "the table refuses a loop before Counting");

        // The exact treatises and insight the cost asks for are handed over, so study can only
        // succeed if paying them is enough.
        ResearchRules.Cost cost = ResearchRules.cost(node(BlockGroup.LOOPS).getResearch(), MindView.of(player));
        player.getInventory().add(new ItemStack(MindRegistry.TREATISE.get(), cost.treatises()));
        PlayerMagicData.addInsight(player, cost.insight());
        helper.assertTrue(Research.study(player, BlockGroup.LOOPS.research().toString()),
                "Counting should open for its treatise and insight");

        // The same edit as before must now pass, with only the study in between.
        helper.assertTrue(table.apply(
                        ProgramEdit.add(first, BlockKind.REPEAT), player, ItemStack.EMPTY),
                "after Counting the table takes a loop");
        helper.assertTrue(ProgramUnlocks.mayUse(player, BlockKind.WHILE)
                        && ProgramUnlocks.mayUse(player, BlockKind.FOREVER),
                "Counting opens every loop");
        helper.assertFalse(ProgramUnlocks.mayUse(player, BlockKind.IF),
                "conditions still wait for Forks");

        // Forks is granted directly rather than studied.
        MindData.add(player, "Research", BlockGroup.CONDITIONS.research().toString());
        helper.assertTrue(ProgramUnlocks.mayUse(player, BlockKind.IF)
                        && ProgramUnlocks.mayUse(player, BlockKind.IF_ELSE),
                "Forks opens both conditions");
        // HUNGRY is usable before any redstone node and with no check-specific research.
        helper.assertTrue(ProgramUnlocks.mayUse(player, Check.HUNGRY),
                "plain checks need no node");
        // The OR makes the assertion fail if either PRESS or the SIGNAL check has opened early.
        helper.assertFalse(ProgramUnlocks.mayUse(player, BlockKind.PRESS)
                        || ProgramUnlocks.mayUse(player, Check.SIGNAL),
                "redstone still waits for the Smoke Signal");

        // The Smoke Signal is granted directly too.
        MindData.add(player, "Research", BlockGroup.REDSTONE.research().toString());
        // Both redstone blocks and the signal check open with the third node.
        helper.assertTrue(ProgramUnlocks.mayUse(player, BlockKind.PRESS)
                        && ProgramUnlocks.mayUse(player, BlockKind.WAIT_SIGNAL)
                        && ProgramUnlocks.mayUse(player, Check.SIGNAL),
                "the Smoke Signal opens the redstone blocks and the signal check");
        helper.succeed();
    }
}

package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.QuasiumMod;
import net.norralix.quasium.api.SmokeCastEvent;
import net.norralix.quasium.block.MixingBlocks;
import net.norralix.quasium.block.entity.MixingTableBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.CastContext;
import net.norralix.quasium.magic.FocusEssence;
import net.norralix.quasium.magic.FocusUpgrade;
import net.norralix.quasium.magic.SmokeCasting;
import net.norralix.quasium.magic.Spell;
import net.norralix.quasium.magic.SpellActions;
import net.norralix.quasium.magic.SpellForm;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.mind.MindData;
import net.norralix.quasium.mind.MindRegistry;
import net.norralix.quasium.mind.dream.DreamDraught;
import net.norralix.quasium.mind.dream.DreamOutcome;
import net.norralix.quasium.mind.dream.Dreams;
import net.norralix.quasium.mind.research.Perk;
import net.norralix.quasium.mind.research.Research;
import net.norralix.quasium.mind.research.ResearchRules;
import net.norralix.quasium.progression.ProgressionArticle;
import net.norralix.quasium.recipe.AnvilRecipes;
import net.norralix.quasium.recipe.MixingRecipes;
import net.norralix.quasium.ritual.RitualRecipes;
import net.norralix.quasium.screen.MixingTableMenu;

/**
 * Checks that the mind research nodes sit where the plan puts them and actually change what they
 * promise.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class MindNodeGameTests {

    /**
     * The name is used as is, because the holder turns off prefixing template names with the class
     * name.
     */
    private static final String TEMPLATE = "empty";

    /** The focus notes that charge Delocalization. */
    private static final List<String> DELOCALIZATION_FOCUS = List.of("menthol", "ash", "dew");

    /** Fixed seed for the zombie's random, so the scatter is repeatable. */
    private static final long SCATTER_SEED = 2L;

    /** Expected branch and tier of the key plan nodes. */
    private static final Map<String, String> PLAN_NODES = Map.ofEntries(
            Map.entry("research_smoke_rings", "research_smoke 2"),
            Map.entry("research_smoke_focus_two", "research_smoke 3"),
            Map.entry("research_notes_transmutation", "research_notes 2"),
            Map.entry("research_notes_condensates", "research_notes 3"),
            Map.entry("research_draft_quasium_pipes", "research_draft 3"),
            Map.entry("research_smog_ventilation", "research_smog 2"),
            Map.entry("research_smog_seal", "research_smog 3"),
            Map.entry("research_mind_enlightened", "research_mind 3"),
            Map.entry("research_dreams_control", "research_mind 4"),
            Map.entry("research_mirror_hook", "research_mirror 4"),
            Map.entry("research_mirror_delirium", "research_mirror 4"),
            Map.entry("research_mirror_delocalization", "research_mirror 4"),
            Map.entry("research_dreams_catcher", "research_dreams 3"));

    private MindNodeGameTests() {
    }

    /**
     * A random UUID gives every call its own profile, so perks and research added in one test are
     * not tied to a profile another test also asks for.
     */
    private static ServerPlayer player(GameTestHelper helper, String name) {
        ServerPlayer player = FakePlayerFactory.get(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), name));
        // This is the centre of relative block (4, 1, 4), one block above the floor level y 0.
        Vec3 pos = helper.absoluteVec(new Vec3(4.5, 1.0, 4.5));
        player.moveTo(pos.x, pos.y, pos.z, 0.0f, 0.0f);
        return player;
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("quasium", path);
    }

    private static ProgressionArticle article(String path) {
        // Unknown ids give null, so every caller checks for null.
        return QuasiumMod.getProgressionArticleManager().getArticles().get(id(path));
    }

    /**
     * Each key node sits in its planned branch and tier. Nodes that are in place but hidden are
     * checked as well: a node whose reward does not exist never opens.
     */
    @GameTest(template = TEMPLATE)
    public static void planKeyNodesSitInTheirBranchesAndAllOpen(GameTestHelper helper) {
        List<String> problems = new ArrayList<>();

        PLAN_NODES.forEach((path, place) -> {
            ProgressionArticle node = article(path);
            if (node == null || !node.isResearch()) {
                problems.add(path + " is missing");
            } else if (!place.equals(node.getCategory() + " " + node.getResearch().tier())) {
                problems.add(path + " is " + node.getCategory() + " tier " + node.getResearch().tier()
                        + ", the plan says " + place);
            }
        });

        // This pass covers every research node, not only the plan nodes. A node counts as hidden
        // when ResearchRules.available says no while recipe rewards are only known if the recipe
        // manager holds them.
        RecipeManager recipes = helper.getLevel().getRecipeManager();
        QuasiumMod.getProgressionArticleManager().getArticles().values().stream()
                .filter(ProgressionArticle::isResearch)
                .filter(node -> !ResearchRules.available(node.getResearch(),
                        recipe -> recipes.byKey(recipe).isPresent()))
                .forEach(node -> problems.add(node.getId().getPath() + " is hidden: its reward does not exist"));

        helper.assertTrue(problems.isEmpty(), String.join("; ", problems));
        helper.succeed();
    }

    /**
     * Every research gate on an anvil, ritual or mixing recipe names a real research node, and the
     * three expected gates are there.
     */
    @GameTest(template = TEMPLATE)
    public static void researchGatesPointAtRealNodes(GameTestHelper helper) {
        List<ResourceLocation> gates = new ArrayList<>();
        // Anvil recipes give null when ungated, while ritual and mixing recipes use Optional. Both
        // lead only real gates into the list.
        AnvilRecipes.getRecipes().stream()
                .map(AnvilRecipes.AnvilRecipe::research)
                .filter(Objects::nonNull)
                .forEach(gates::add);
        RitualRecipes.all().values().forEach(recipe -> recipe.research().ifPresent(gates::add));
        MixingRecipes.all().values().forEach(recipe -> recipe.research().ifPresent(gates::add));

        for (String expected : List.of(
                "research_smog_seal",
                "research_dreams_catcher",
                "research_notes_transmutation")) {
            helper.assertTrue(gates.contains(id(expected)),
                    "no recipe waits for " + expected);
        }
        // A gate may appear more than once. Each occurrence is checked on its own.
        for (ResourceLocation gate : gates) {
            ProgressionArticle node = QuasiumMod.getProgressionArticleManager().getArticles().get(gate);
            helper.assertTrue(node != null && node.isResearch(),
                    "a recipe waits for " + gate + ", which is not a research node");
        }

        helper.succeed();
    }

    /**
     * With the second focus perk every bowl upgrade does more: the condenser holds more smoke, the
     * cooler burns less tobacco, the collimator reaches further, and the resonator share grows.
     */
    @GameTest(template = TEMPLATE)
    public static void focusUpgradesTwoBoostEveryNumber(GameTestHelper helper) {
        ServerPlayer player = player(helper, "focus-tuner");
        ItemStack condenser = bowl(FocusUpgrade.CONDENSER);
        ItemStack cooler = bowl(FocusUpgrade.COOLER);
        ResourceLocation frost = id("frost_breath");
        Spell spell = Spells.get(frost);
        CastContext collimated = new CastContext(helper.getLevel(), player, frost, spell,
                1.0f, null, FocusUpgrade.COLLIMATOR, Vec3.ZERO);

        // The baselines must be taken before the perk is added below, or every comparison would
        // compare the boosted value with itself.
        int lungs = SmokeCasting.capacity(player, condenser);
        int units = SmokeCasting.tobaccoUnits(player, spell, cooler);
        // 24 is only the fallback that param returns when the spell gives no range.
        float reach = collimated.param("range", 24.0f);

        // The condenser's extra smoke must grow by exactly the perk's percentage, not merely change.
        MindData.add(player, "Perks", Perk.FOCUS_TWO.id());
        // For example, a percentage of 25 gives a boost of 125. A 200 ml condenser then becomes
        // round(200 * 125 / 100) = 250, so capacity must grow by exactly 50.
        int boost = 100 + MindConfig.FOCUS_TWO_PCT.getAsInt();
        int condenserMl = Config.UPGRADE_CONDENSER_ML.getAsInt();
        helper.assertTrue(SmokeCasting.capacity(player, condenser) - lungs
                        == Math.round(condenserMl * boost / 100.0f) - condenserMl,
                "the condenser should hold more smoke: " + lungs + " -> "
                        + SmokeCasting.capacity(player, condenser));
        helper.assertTrue(SmokeCasting.tobaccoUnits(player, spell, cooler) < units,
                "the cooler should burn less tobacco than " + units);
        helper.assertTrue(collimated.param("range", 24.0f) > reach,
                "the collimator should reach further than " + reach);
        // With the same 25 percent, a share of 60 must become round(60 * 125 / 100) = 75.
        helper.assertTrue(Perk.focusBonus(player, 60) == Math.round(60 * boost / 100.0f),
                "the resonator share should grow");

        // Without a caster the bonus stays as it was.
        helper.assertTrue(Perk.focusBonus(null, 60) == 60, "a cast without a caster stays as it was");
        helper.succeed();
    }

    /**
     * The bowl carries only the upgrade component and no focus.
     */
    private static ItemStack bowl(FocusUpgrade upgrade) {
        ItemStack bowl = new ItemStack(ModItems.HOOKAH_BOWL.get());
        bowl.set(ModDataComponents.BOWL_UPGRADE.get(), upgrade.id());
        return bowl;
    }

    /**
     * Without the perk a cast takes the full essence; with condensates the cost drops by the
     * configured share.
     */
    @GameTest(template = TEMPLATE)
    public static void condensatesStretchTheFocus(GameTestHelper helper) {
        ServerPlayer player = player(helper, "condenser");

        helper.assertTrue(castCost(player) == 100,
                "without the node a cast takes the full essence");

        MindData.add(player, "Perks", Perk.CONDENSATES.id());
        // The base cost is 100, so the configured percentage comes straight off it. For example,
        // 20 gives 80.
        int expected = 100 - MindConfig.CONDENSATES_PCT.getAsInt();
        helper.assertTrue(castCost(player) == expected,
                "with condensates a cast should take " + expected + ", got " + castCost(player));
        helper.succeed();
    }

    /** Essence cost of a frost breath cast of 100 after the cast event has run. */
    private static int castCost(ServerPlayer player) {
        ResourceLocation frost = id("frost_breath");
        // post returns the event after every listener has run, so essenceCost reflects the perk
        // handlers.
        return NeoForge.EVENT_BUS.post(new SmokeCastEvent(player, frost, Spells.get(frost), null,
                false, 0, 100)).essenceCost();
    }

    /**
     * The mixing table turns resin and stone into coal only once the transmutation node is known.
     */
    @GameTest(template = TEMPLATE)
    public static void transmutationWaitsForItsNode(GameTestHelper helper) {
        ServerPlayer player = player(helper, "alchemist");
        BlockPos at = new BlockPos(2, 1, 2);
        helper.setBlock(at, MixingBlocks.MIXING_TABLE.get());
        // The cast holds as long as the block just set keeps the mixing table block entity.
        MixingTableBlockEntity table = (MixingTableBlockEntity) helper.getBlockEntity(at);
        table.getItems().setStackInSlot(0, EssenceBottleItem.of("resin", 4));
        table.getItems().setStackInSlot(1, new ItemStack(Items.STONE, 2));

        // The menu is built directly with container id 0. Slot 2 is the result slot, read here
        // without any click.
        MixingTableMenu menu = new MixingTableMenu(0, player.getInventory(), table);
        helper.assertTrue(menu.getSlot(2).getItem().isEmpty(),
                "before the node the table does not transmute");

        MindData.add(player, "Research", id("research_notes_transmutation").toString());
        // The inputs are unchanged. Only the research differs, so a result appearing here comes
        // from the node.
        ItemStack coal = menu.getSlot(2).getItem();
        helper.assertTrue(coal.is(Items.COAL),
                "after the node resin and stone give coal, got " + coal);

        // Taking the result spends the inputs: the resin bottle becomes a glass bottle and one of
        // the two stones is used.
        menu.getSlot(2).onTake(player, coal);
        helper.assertTrue(table.getItems().getStackInSlot(0).is(Items.GLASS_BOTTLE),
                "the resin is spent");
        helper.assertTrue(table.getItems().getStackInSlot(1).getCount() == 1, "one stone is spent");
        helper.succeed();
    }

    /**
     * Delocalization is studied at the tier four mirror node; before it the focus charges nothing.
     */
    @GameTest(template = TEMPLATE)
    public static void delocalizationIsStudiedInTheMirror(GameTestHelper helper) {
        ServerPlayer player = player(helper, "mirror-walker");
        // match gives null when no known spell takes these notes.
        helper.assertTrue(Spells.match(DELOCALIZATION_FOCUS, Research.knownSpells(player)) == null,
                "the spell stays hidden before the node");

        Research.chooseSchool(player, "hookah");
        // Flags, kaif, insight, treatises and notes the tier four node asks for.
        MindData.raise(player, "mirror_seen");
        MindData.raise(player, "overdose_2");
        PlayerKaifData.setKaifValue(player, MindConfig.PERCEPTION_MIRROR.getAsInt());
        PlayerMagicData.addInsight(player, MindConfig.tier(MindConfig.TIER_INSIGHT, 4));
        player.getInventory().add(new ItemStack(MindRegistry.TREATISE.get(),
                MindConfig.tier(MindConfig.TIER_TREATISES, 4)));
        // Two bottles each of dew and of ash, with 20 in every bottle.
        for (String note : List.of("dew", "dew", "ash", "ash")) {
            player.getInventory().add(EssenceBottleItem.of(note, 20));
        }

        // study reports whether the node opened, so a missing requirement above fails here.
        helper.assertTrue(Research.study(player, "quasium:research_mirror_delocalization"),
                "the tier four mirror node should open");
        helper.assertTrue(id("delocalization").equals(
                        Spells.match(DELOCALIZATION_FOCUS, Research.knownSpells(player))),
                "after the node menthol, ash and dew should charge Delocalization");
        helper.succeed();
    }

    /**
     * The delocalization action throws a hit mob away from where it stood.
     */
    @GameTest(template = TEMPLATE)
    public static void delocalizationThrowsAMobAway(GameTestHelper helper) {
        // A 9 by 9 stone floor at y 0 gives the zombie ground, since the template is empty.
        for (int x = 0; x < 9; x++) {
            for (int z = 0; z < 9; z++) {
                helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
            }
        }
        ServerPlayer caster = player(helper, "scatterer");
        Zombie zombie = helper.spawn(EntityType.ZOMBIE, new BlockPos(4, 1, 4));

        Spell loaded = Spells.get(id("delocalization"));
        helper.assertTrue(loaded != null && SpellActions.get(loaded.action()) != null,
                "the delocalization spell and its action should load");
        // A minimal cone spell with the loaded spell's inputs and action and a short scatter, so only
        // the action itself is tested.
        Spell near = new Spell(SpellForm.CONE, loaded.inputs(), 0, 0.0f, 1.0f, 0, true,
                loaded.action(), Map.of("scatter", 3.0f), 0xFFFFFF);
        Vec3 before = zombie.position();
        // The seed is set just before the hit, after spawning, so the scatter direction is the
        // same on every run.
        zombie.getRandom().setSeed(SCATTER_SEED);
        SpellActions.get(loaded.action()).hitEntity(new CastContext(helper.getLevel(), caster,
                id("delocalization"), near, 1.0f, null, null, Vec3.ZERO), zombie);
        // The threshold of 0.5 stays well below the scatter of 3.0, so any real throw passes.
        helper.assertTrue(zombie.position().distanceTo(before) > 0.5,
                "the zombie should be thrown away from " + before);

        // Discarding the zombie keeps it from outliving the test.
        zombie.discard();
        helper.succeed();
    }

    /**
     * After the node a sip of dream essence makes the next dream lucid. It needs the essence and
     * consumes it, waits out a nightmare, and is spent on the lucid dream.
     */
    @GameTest(template = TEMPLATE)
    public static void aSipOfDreamEssenceMakesTheNextDreamLucid(GameTestHelper helper) {
        ServerPlayer player = player(helper, "sipper");
        int sip = MindConfig.DREAM_DRAUGHT_ML.getAsInt();
        // One ml more than a sip leaves exactly 1 behind, which shows a sip takes exactly sip ml.
        player.setItemInHand(InteractionHand.MAIN_HAND, EssenceBottleItem.of("dream", sip + 1));

        // Without the node the essence does not move.
        helper.assertFalse(DreamDraught.drink(player, InteractionHand.MAIN_HAND),
                "without the node the essence stays in the bottle");

        MindData.add(player, "Research", DreamDraught.NODE.toString());
        helper.assertTrue(DreamDraught.drink(player, InteractionHand.MAIN_HAND),
                "after the node the essence is drunk");
        helper.assertTrue(EssenceBottleItem.amountOf(player.getMainHandItem()) == 1,
                "one sip takes " + sip + " ml");

        // Only one sip waits at a time.
        player.setItemInHand(InteractionHand.MAIN_HAND, EssenceBottleItem.of("dream", sip * 2));
        helper.assertFalse(DreamDraught.drink(player, InteractionHand.MAIN_HAND),
                "a second sip waits for the first dream");

        // A nightmare keeps the sip for the next night.
        PlayerKaifData.setKaifValue(player, MindConfig.NIGHTMARE_KAIF.getAsInt());
        helper.assertTrue(Dreams.sleep(player).isEmpty() && DreamDraught.pending(player),
                "a nightmare keeps the sip for the next night");

        // Without kaif only the sip itself makes the dream lucid.
        PlayerKaifData.setKaifValue(player, 0);
        helper.assertTrue(Dreams.sleep(player).equals(Optional.of(DreamOutcome.LUCID)),
                "the sip makes a lucid dream even without kaif");
        helper.assertFalse(DreamDraught.pending(player), "the sip is spent on that dream");

        // Insight is read before the choice, so the check measures only the dream's gain.
        int insight = PlayerMagicData.getInsight(player);
        Dreams.chooseLucid(player, DreamOutcome.INSIGHT.id());
        helper.assertTrue(PlayerMagicData.getInsight(player)
                        == insight + MindConfig.DREAM_INSIGHT.getAsInt(),
                "the lucid choice gives insight");

        // The sip is spent, so a sober night brings no dream.
        helper.assertTrue(Dreams.sleep(player).isEmpty(), "without a sip a sober night has no dream");

        helper.succeed();
    }

    /**
     * A right click with the bowl never drinks the dream essence in its focus; a bottle in the other
     * hand is drunk.
     */
    @GameTest(template = TEMPLATE)
    public static void aSipNeverTakesDreamEssenceFromTheBowlFocus(GameTestHelper helper) {
        ServerPlayer player = player(helper, "focus-keeper");
        MindData.add(player, "Research", DreamDraught.NODE.toString());
        int sip = MindConfig.DREAM_DRAUGHT_ML.getAsInt();
        // The focus holds exactly one sip of dream essence, the same amount as the off-hand
        // bottle.
        List<FocusEssence> focus = List.of(new FocusEssence("dream", sip));
        ItemStack bowl = new ItemStack(ModItems.HOOKAH_BOWL.get());
        bowl.set(ModDataComponents.BOWL_FOCUS.get(), focus);

        player.setItemInHand(InteractionHand.MAIN_HAND, bowl);
        player.setItemInHand(InteractionHand.OFF_HAND, EssenceBottleItem.of("dream", sip));

        // A right click with the bowl is not a sip, so it gives no result.
        helper.assertTrue(CommonHooks.onItemRightClick(player, InteractionHand.MAIN_HAND) == null,
                "a right click with the bowl is not a sip");

        // A non-null result means a listener took this right click.
        var drunk = CommonHooks.onItemRightClick(player, InteractionHand.OFF_HAND);
        helper.assertTrue(drunk != null && DreamDraught.pending(player),
                "the bottle in the other hand is drunk");
        helper.assertTrue(player.getOffhandItem().is(Items.GLASS_BOTTLE),
                "the sip empties the bottle");

        // The bowl focus keeps its dream essence and still charges its spell.
        helper.assertValueEqual(Spells.focusOf(player.getMainHandItem()), focus, "dream essence in the bowl focus");
        helper.assertValueEqual(Spells.forBowl(player.getMainHandItem(), Set.of()),
                id("waking_dream"), "spell of the bowl focus");
        helper.succeed();
    }
}

package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.TobaccoCropBlock;
import net.norralix.quasium.block.entity.DistillationCubeBlockEntity;
import net.norralix.quasium.block.entity.FermentationBarrelBlockEntity;
import net.norralix.quasium.block.entity.SoakingBowlBlockEntity;
import net.norralix.quasium.block.entity.TobaccoCropBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.selection.SelectionConfig;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.selection.quality.LeafQuality;
import net.norralix.quasium.util.HookahLogic;

/**
 * The leaf star system end to end — growth, fermentation, distillation,
 * packing, bowl strength and the sommelier golem.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class LeafQualityGameTests {

    /**
     * PrefixGameTestTemplate(false) makes this name resolve as is, without the class name in front
     * of it.
     */
    private static final String TEMPLATE = "empty";
    private static final BlockPos CHEST = new BlockPos(7, 1, 6);

    /**
     * Prefix of the translation keys the barrel sends; the refusal checks add "other_quality" or
     * "take_ready" to it.
     */
    private static final String BARREL = "block.quasium.fermentation_barrel.";

    private LeafQualityGameTests() {}

    /** A mature bush on farmland of the given moisture, grown once more in place. */
    private static BlockPos ripenedBush(GameTestHelper helper, BlockPos pos, int moisture) {
        // Farmland goes in first so the bush always has its soil under it; MOISTURE runs 0 (dry)
        // to 7 (wettest).
        helper.setBlock(pos.below(), Blocks.FARMLAND.defaultBlockState().setValue(FarmBlock.MOISTURE, moisture));
        helper.setBlock(pos, ModBlocks.DIKAR_CROP.get().defaultBlockState()
                .setValue(TobaccoCropBlock.AGE, 3));
        // setBlock takes test-relative positions, but the block's own methods need world
        // positions, so the absolute one is returned for harvestStars.
        BlockPos absolute = helper.absolutePos(pos);
        BlockState state = helper.getLevel().getBlockState(absolute);
        ((TobaccoCropBlock) state.getBlock()).growCrops(helper.getLevel(), absolute, state);
        return absolute;
    }

    /** Shears the bush and returns the stars of the first drop. */
    private static int harvestStars(GameTestHelper helper, BlockPos absolute) {
        BlockState state = helper.getLevel().getBlockState(absolute);
        List<ItemStack> drops = ((TobaccoCropBlock) state.getBlock())
                .shearLeaves(state, helper.getLevel(), absolute);
        // Only the first drop is read; an empty drop list throws here and fails the test.
        return LeafQuality.of(drops.get(0));
    }

    // =====================================================================
    // 1. Growth: maturity timer + moisture. Ripe 3 star, exact maturity 4.
    // =====================================================================

    @GameTest(template = TEMPLATE)
    public static void ripeWetBushNextToHoneyHiveGivesFourStars(GameTestHelper helper) {
        // Hive at (6,1,4): chebyshev 4 from the late bush.
        helper.setBlock(new BlockPos(6, 1, 4), Blocks.BEEHIVE.defaultBlockState()
                .setValue(BeehiveBlock.HONEY_LEVEL, 5));
        // Both bushes sit at Chebyshev distance 4 from the hive (dx 4, dz 2 and 0), so only their
        // maturity time differs.
        BlockPos fresh = ripenedBush(helper, new BlockPos(2, 1, 2), 7);
        BlockPos late = ripenedBush(helper, new BlockPos(2, 1, 4), 7);
        // Mature exactly one exact-mature window ago.
        TobaccoCropBlockEntity lateBush = (TobaccoCropBlockEntity) helper.getLevel().getBlockEntity(late);
        // The window is in seconds and game time in ticks, so it is scaled by 20; a 30 s window
        // would move maturity 600 ticks back.
        lateBush.markMature(helper.getLevel().getGameTime()
                - SelectionConfig.EXACT_MATURE_WINDOW_SECONDS.get() * 20L);

        int freshStars = harvestStars(helper, fresh);
        int lateStars = harvestStars(helper, late);
        helper.assertTrue(freshStars == 4,
                "exact maturity, wet soil and a honey hive should give 4 stars, got " + freshStars);
        helper.assertTrue(lateStars == 3,
                "after the window the bush loses only the exact-mature star, got " + lateStars);
        helper.succeed();
    }

    // =====================================================================
    // 2. Fermentation: clean fermentation adds one star, capped at five.
    // =====================================================================

    @GameTest(template = TEMPLATE, timeoutTicks = 60)
    public static void barrelWithoutSugarAddsAStarUpToFive(GameTestHelper helper) {
        FermentationBarrelBlockEntity three = barrel(helper, new BlockPos(2, 1, 2), leaves(3, 4));
        FermentationBarrelBlockEntity five = barrel(helper, new BlockPos(5, 1, 2), leaves(5, 2));
        // Retried each tick until the assertions hold or the 60-tick timeout runs out.
        helper.succeedWhen(() -> {
            helper.assertTrue(three.isReady() && five.isReady(), "the barrels are still fermenting");
            int fromThree = LeafQuality.of(three.getItemHandler().getStackInSlot(0));
            int fromFive = LeafQuality.of(five.getItemHandler().getStackInSlot(0));
            helper.assertTrue(fromThree == 4, "clean fermentation of 3-star leaves gave " + fromThree);
            helper.assertTrue(fromFive == 5, "5 stars is the cap, got " + fromFive);
        });
    }

    // =====================================================================
    // 3. The barrel takes leaves only of its own quality — a stronger bush
    //    is another batch, so it must not sweep the 1-star pile into stars.
    // =====================================================================

    @GameTest(template = TEMPLATE)
    public static void barrelTakesOnlyLeavesOfItsQuality(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 2);
        helper.setBlock(pos, ModBlocks.FERMENTATION_BARREL.get());
        FermentationBarrelBlockEntity barrel = (FermentationBarrelBlockEntity) helper.getBlockEntity(pos);
        ServerPlayer player = FakePlayerFactory.get(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "curer"));
        ItemStack weak = dried(1, 15);
        ItemStack strong = dried(4, 5);
        // Same 4 leaf stars as the batch, but a different strength, so it counts as another batch.
        strong.set(ModDataComponents.TOBACCO_STRENGTH_STARS.get(), 5);

        // The first stack unlocks the lid; only then do the other qualities
        // come up against the lock.
        for (ItemStack held : List.of(dried(4, 1), weak, strong, dried(4, 3))) {
            player.setItemInHand(InteractionHand.MAIN_HAND, held);
            helper.useBlock(pos, player);
        }

        ItemStack inside = barrel.getItemHandler().getStackInSlot(0);
        // These stacks are the ones put in the hand, so their counts show what the barrel took
        // from them.
        helper.assertTrue(weak.getCount() == 15,
                "the 1-star leaves should stay in hand, " + weak.getCount() + " left");
        helper.assertTrue(strong.getCount() == 5,
                "leaves of a stronger bush are another batch, " + strong.getCount() + " left");
        helper.assertTrue(inside.getCount() == 4 && LeafQuality.of(inside) == 4,
                "the barrel should hold 4 leaves at 4 stars, holds "
                        + inside.getCount() + " at " + LeafQuality.of(inside));
        helper.succeed();
    }

    // =====================================================================
    // 4. Leaves that complete at different moments are the same batch as
    //    long as they could have shared a shot: the barrel keeps its slowest
    //    leaf's 100 % instead of locking out everything already in it.
    // =====================================================================

    private static ItemStack dried(int stars, int count) {
        ItemStack leaves = leaves(stars, count);
        // Stage 2 is treated here as dried; the overdried stack below is stage 3.
        leaves.set(ModDataComponents.DRYING_STAGE.get(), 2);
        return leaves;
    }

    private static ItemStack driedAt(int progress, int count) {
        // Always 4 stars, so only progress (and whatever the caller sets) tells the stacks apart.
        ItemStack leaves = dried(4, count);
        leaves.set(ModDataComponents.DRYING_PROGRESS.get(), progress);
        return leaves;
    }

    /**
     * {@link #barrelTakesOnlyLeavesOfItsQuality} already proves a foreign batch
     * is refused; this only asks that the refusal speaks, because a sealed lid
     * with no words reads as a broken block.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 60)
    public static void barrelMixesOnlyIdenticalLeavesAndSaysWhy(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 2);
        BlockPos readyPos = new BlockPos(5, 1, 2);
        helper.setBlock(pos, ModBlocks.FERMENTATION_BARREL.get());
        FermentationBarrelBlockEntity barrel = (FermentationBarrelBlockEntity) helper.getBlockEntity(pos);
        // The second barrel starts one tick from ready, for the take_ready check at the end.
        FermentationBarrelBlockEntity ready = barrel(helper, readyPos, dried(4, 2));

        List<String> said = new ArrayList<>();
        // A FakePlayer subclass that records every message sent to it, since the default one just
        // drops them.
        ServerPlayer player = new FakePlayer(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "batcher")) {
            @Override
            public void displayClientMessage(Component message, boolean overlay) {
                // Translatable messages are recorded by key so the checks don't depend on language
                // files.
                said.add(message.getContents() instanceof TranslatableContents text
                        ? text.getKey() : message.getString());
            }
        };

        // 100 % opens the lid; anything that could not have shared the shot
        // is another batch and says so.
        ItemStack mutated = driedAt(100, 1);
        mutated.set(ModDataComponents.TOBACCO_MUTATION.get(), "toxic");
        ItemStack crossed = driedAt(100, 1);
        crossed.set(SelectionRegistry.TOBACCO_LINEAGE.get(), List.of("dikar", "chorus"));
        ItemStack overdried = driedAt(100, 1);
        overdried.set(ModDataComponents.DRYING_STAGE.get(), 3);
        // Each use has to produce exactly one message; the two accepted stacks fill entries 0 and
        // 1, and the three refusals fill 2 to 4.
        for (ItemStack held : List.of(
                driedAt(100, 2), // goes in and opens the lid
                driedAt(117, 3), // overshot the same 100 % — same batch
                mutated, crossed, overdried)) {
            player.setItemInHand(InteractionHand.MAIN_HAND, held);
            helper.useBlock(pos, player);
        }

        // 100 % and 117 % were the same batch and the barrel keeps the slowest
        // leaf’s 100 % rather than starting at the first leaf’s 117 % and
        // locking out its own content.
        ItemStack inside = barrel.getItemHandler().getStackInSlot(0);
        // 2 + 3 leaves go in, and the barrel keeps the lower progress, 100.
        helper.assertTrue(inside.getCount() == 5 && inside.getOrDefault(
                        ModDataComponents.DRYING_PROGRESS.get(), 0) == 100,
                "leaves at 100% and 117% are one batch that keeps the barrel's 100%, got "
                        + inside.getCount() + " at " + inside.get(ModDataComponents.DRYING_PROGRESS.get()));
        // Each refused stack held one leaf, so a sum of 3 means none of them was taken.
        helper.assertTrue(mutated.getCount() + crossed.getCount() + overdried.getCount() == 3,
                "mutated, crossed and overdried leaves are other batches and stay in hand");
        // One message per refused batch and nothing that overstates it: every
        // one of them is another batch, not wrong tobacco.
        helper.assertTrue(said.size() == 5
                        && said.subList(2, 5).stream()
                        .allMatch(line -> (BARREL + "other_quality").equals(line)),
                "every refused batch should say it is another batch, said " + said);

        // A batch on its way back out is no adding either, and must say so too.
        helper.runAfterDelay(5L, () -> {
            helper.assertTrue(ready.isReady(), "the second barrel is still fermenting");
            player.setItemInHand(InteractionHand.MAIN_HAND, dried(4, 1));
            helper.useBlock(readyPos, player);
            helper.assertTrue((BARREL + "take_ready").equals(said.getLast()),
                    "a ready batch should ask to be taken first, said " + said.getLast());
            helper.succeed();
        });
    }

    // =====================================================================
    // 5. One lid, one batch: the sugar leaves together with whatever the
    //    barrel hands out, so the next batch ferments from a clean slate.
    // =====================================================================

    @GameTest(template = TEMPLATE, timeoutTicks = 60)
    public static void sugarLeavesWithTheTakenBatch(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 2);
        helper.setBlock(pos, ModBlocks.FERMENTATION_BARREL.get());
        FermentationBarrelBlockEntity barrel = (FermentationBarrelBlockEntity) helper.getBlockEntity(pos);

        // Inserting through the handler skips the lid and batch checks; sugar can only be added
        // once leaves are in.
        barrel.getItemHandler().insertItem(0, leaves(1, 4), false);
        helper.assertTrue(barrel.addSugar(), "the barrel should take sugar over leaves");

        // Nothing in hand, shift: the batch walks back out, sugar with it.
        ServerPlayer player = FakePlayerFactory.get(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "curer"));
        // Shift with an empty hand is the take-out gesture. The fake player has nothing in hand.
        player.setShiftKeyDown(true);
        helper.useBlock(pos, player);
        helper.assertTrue(barrel.getItemHandler().getStackInSlot(0).isEmpty(),
                "shift and an empty hand should take the leaves back");

        // The next batch ferments cleanly, one star up.
        almostFermented(helper, barrel, leaves(3, 4));
        helper.succeedWhen(() -> {
            helper.assertTrue(barrel.isReady(), "the barrel is still fermenting");
            int stars = LeafQuality.of(barrel.getItemHandler().getStackInSlot(0));
            helper.assertFalse(barrel.isSpoiled(), "sugar of the taken batch spoiled the next one");
            helper.assertTrue(stars == 4, "the next batch should get the clean star, got " + stars);
        });
    }

    /** A barrel holding the given leaves, one tick from ready. */
    private static FermentationBarrelBlockEntity barrel(GameTestHelper helper,
                                                        BlockPos pos, ItemStack leaves) {
        helper.setBlock(pos, ModBlocks.FERMENTATION_BARREL.get());
        FermentationBarrelBlockEntity barrel = (FermentationBarrelBlockEntity) helper.getBlockEntity(pos);
        almostFermented(helper, barrel, leaves);
        return barrel;
    }

    private static void almostFermented(GameTestHelper helper,
                                        FermentationBarrelBlockEntity barrel, ItemStack leaves) {
        // Order matters: fermentation has to start before the save so that fermentationTotalTime
        // holds a value to count back from.
        barrel.getItemHandler().insertItem(0, leaves, false);
        barrel.startFermentation();
        HolderLookup.Provider registries = helper.getLevel().registryAccess();
        CompoundTag almostDone = barrel.saveCustomOnly(registries);
        // Progress set to total − 1 so the batch finishes on the next tick instead of waiting out
        // the whole fermentation.
        almostDone.putInt("fermentationProgress", almostDone.getInt("fermentationTotalTime") - 1);
        // Loading the edited tag back is the only way this helper changes progress.
        barrel.loadCustomOnly(almostDone, registries);
    }

    // =====================================================================
    // 6. Distillation: five stars yield two more ml of resin.
    // =====================================================================

    private static ItemStack leaves(int stars, int count) {
        ItemStack leaves = new ItemStack(ModItems.DIKAR_LEAVES.get(), count);
        leaves.set(SelectionRegistry.LEAF_QUALITY.get(), stars);
        return leaves;
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 300)
    public static void fiveStarLeafDistillsTwoMoreResin(GameTestHelper helper) {
        DistillationCubeBlockEntity best = cube(helper, new BlockPos(2, 1, 2), leaves(5, 1));
        DistillationCubeBlockEntity plain = cube(helper, new BlockPos(5, 1, 2), leaves(1, 1));
        helper.succeedWhen(() -> {
            // The base is 3 ml; the bonus table gives 0 ml at 1 star and 2 ml at 5 stars, hence 3
            // and 5.
            helper.assertTrue(plain.noteAmount(NoteType.RESIN) == 3,
                    "a 1-star leaf gives the plain 3 ml of resin");
            helper.assertTrue(best.noteAmount(NoteType.RESIN) == 5,
                    "a 5-star leaf should give 3 + 2 ml of resin");
        });
    }

    private static DistillationCubeBlockEntity cube(GameTestHelper helper, BlockPos pos, ItemStack input) {
        helper.setBlock(pos, ModBlocks.DISTILLATION_CUBE.get());
        DistillationCubeBlockEntity cube = (DistillationCubeBlockEntity) helper.getBlockEntity(pos);
        // Both cubes get the same water and charcoal, so only the leaf's stars can make the
        // results differ.
        cube.addWater(1500);
        cube.getItems().setStackInSlot(0, input);
        cube.getItems().setStackInSlot(1, new ItemStack(Items.CHARCOAL, 4));
        return cube;
    }

    // =====================================================================
    // 7. Mixing: a pack remembers the leaf in its bowl, and a 5-star
    //    leaf doubles its kaif (+100 % of the 100 % base).
    // =====================================================================

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void packFromFiveStarLeafDoublesTheKaif(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 2);
        helper.setBlock(pos, ModBlocks.SOAKING_BOWL.get());
        SoakingBowlBlockEntity bowl = (SoakingBowlBlockEntity) helper.getBlockEntity(pos);
        ItemStack leaf = leaves(5, 1);
        leaf.set(ModDataComponents.FERMENTED.get(), true);
        ServerPlayer player = FakePlayerFactory.get(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "mixer"));
        player.setItemInHand(InteractionHand.MAIN_HAND, leaf);
        // The leaf has to be placed through a player use before molasses and stirring; the 5-star
        // leaf is marked fermented first.
        helper.useBlock(pos, player);

        bowl.setMolassesMb(5);
        for (int stir = 0; stir < 7; stir++) {
            bowl.stir();
        }

        helper.succeedWhen(() -> {
            ItemStack pack = bowl.getResultItem();
            helper.assertFalse(pack.isEmpty(), "the pack is not ready yet");
            helper.assertTrue(LeafQuality.of(pack) == 5, "the pack should remember the 5-star leaf");
            int kaif = pack.getOrDefault(SelectionRegistry.KAIF_PCT.get(), 0);
            // 200 is kaifPct(5) in the star table pinned below.
            helper.assertTrue(kaif == 200, "a pack from a 5-star leaf should give 200% kaif, got " + kaif);
        });
    }

    /**
     * Smoking strength weighs kaif by the grams in the bowl, not by how many
     * packets made it: 19 g at 100 % and 1 g at 200 % read as 0.525. An empty
     * bowl still falls back to the default. Pure HookahLogic — nothing about
     * the blocks or components is under test here.
     */
    @GameTest(template = TEMPLATE)
    public static void bowlKaifWeighsByGramsNotByPacks(GameTestHelper helper) {
        ModDataComponents.BowlTobaccoGroup plain = new ModDataComponents.BowlTobaccoGroup(
                "self_mixed", "plain", "dikar", 0.5F, List.of(), 0, 0, false, 100);
        ModDataComponents.BowlTobaccoGroup fiveStar = new ModDataComponents.BowlTobaccoGroup(
                "self_mixed", "five", "dikar", 0.5F, List.of(), 0, 0, false, 200);
        // Each of the 20 slots is one gram and its value is an index into the group list: slot 0
        // points to the 5-star group and the other 19 to the plain one.
        Map<Integer, Integer> slots = new HashMap<>();
        for (int slot = 0; slot < 20; slot++) {
            slots.put(slot, slot == 0 ? 1 : 0);
        }
        ModDataComponents.HookahBowlContents contents = new ModDataComponents.HookahBowlContents(
                List.of(plain, fiveStar), slots, Set.of(), false);

        // By grams, kaif is (19 × 100 + 1 × 200) / 20 = 105 %, and the groups' 0.5 × 1.05 gives
        // 0.525. Counting packs would give 150 % instead.
        float strength = HookahLogic.strength(contents, 0.40, 0.30);
        helper.assertTrue(Math.abs(strength - 0.525F) < 1e-4,
                "19 g at 100% and 1 g at 200% should smoke at 0.525, got " + strength);

        float empty = HookahLogic.strength(ModDataComponents.HookahBowlContents.cleared(),
                0.40, 0.30);
        // An exact float comparison: the empty bowl has to return the 0.30 fallback unchanged.
        helper.assertTrue(empty == 0.30F, "an empty bowl should fall back to 0.3, got " + empty);
        helper.succeed();
    }

    /** The kaif and distill bonus tables by stars are pinned here. */
    @GameTest(template = TEMPLATE)
    public static void starTablesMatchTheConfigDefaults(GameTestHelper helper) {
        // Stars 1 to 5 inclusive, so each list has five entries, in star order.
        List<Integer> kaif = IntStream.rangeClosed(1, 5).map(LeafQuality::kaifPct).boxed().toList();
        List<Integer> bonus = IntStream.rangeClosed(1, 5).map(LeafQuality::distillBonusMl).boxed().toList();
        helper.assertTrue(kaif.equals(List.of(100, 110, 125, 150, 200)), "kaif by stars is " + kaif);
        helper.assertTrue(bonus.equals(List.of(0, 0, 1, 1, 2)), "distill bonus by stars is " + bonus);
        helper.succeed();
    }

    // =====================================================================
    // 8. The sommelier: a sommelier clay golem harvests the bush and keeps
    //    the exact-mature star, 2 stars on dry soil.
    // =====================================================================

    @GameTest(template = TEMPLATE, timeoutTicks = 800)
    public static void sommelierGolemCatchesTheExactMatureStar(GameTestHelper helper) {
        // Stone floor under the whole test area.
        for (int x = 0; x < 9; x++) {
            for (int z = 0; z < 9; z++) {
                helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
            }
        }
        // Moisture 0 is dry soil, which is why the expected harvest is 2 stars, not the 4 of the
        // wet test.
        ripenedBush(helper, new BlockPos(2, 1, 2), 0);
        helper.setBlock(new BlockPos(4, 1, 2), MarkBlocks.HARVEST_MARK.get());
        helper.setBlock(new BlockPos(6, 1, 6), MarkBlocks.FILL_MARK.get());
        // The chest is placed next to the fill mark at (6,1,6).
        helper.setBlock(CHEST, Blocks.CHEST);

        ClayGolemEntity golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(4, 1, 4));
        golem.becomeSommelier();
        // Bind the golem to the harvest mark and the fill mark.
        GolemTestKit.bind(helper, golem, new BlockPos(4, 1, 2), new BlockPos(6, 1, 6));

        helper.succeedWhen(() -> {
            ChestBlockEntity chest = (ChestBlockEntity) helper.getBlockEntity(CHEST);
            ItemStack harvested = ItemStack.EMPTY;
            // The last slot holding leaves wins, and an empty chest leaves this as EMPTY.
            for (int slot = 0; slot < chest.getContainerSize(); slot++) {
                if (chest.getItem(slot).is(ModItems.DIKAR_LEAVES.get())) {
                    harvested = chest.getItem(slot);
                }
            }
            helper.assertFalse(harvested.isEmpty(), "no tobacco leaves in the chest yet");
            helper.assertTrue(LeafQuality.of(harvested) == 2,
                    "the sommelier harvest should keep the exact-mature star, got " + LeafQuality.of(harvested));
        });
    }
}

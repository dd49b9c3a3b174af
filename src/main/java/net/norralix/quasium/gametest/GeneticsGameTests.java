package net.norralix.quasium.gametest;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.TobaccoCropBlock;
import net.norralix.quasium.block.entity.SoakingBowlBlockEntity;
import net.norralix.quasium.block.entity.TobaccoCropBlockEntity;
import net.norralix.quasium.block.entity.TobaccoPoleBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.item.TobaccoVarieties;
import net.norralix.quasium.mind.MindRegistry;
import net.norralix.quasium.mind.MindStats;
import net.norralix.quasium.selection.genetics.HybridCollection;
import net.norralix.quasium.selection.genetics.Lineage;
import net.norralix.quasium.selection.genetics.VarietyDefinition;

/**
 * Tests register under the "quasium" namespace, and with prefixing turned off the template is
 * looked up by its bare name rather than with the class name in front.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class GeneticsGameTests {
    /**
     * Every test runs in this one structure; the positions below are relative to it, with y 0 as
     * the floor.
     */
    private static final String TEMPLATE = "empty";
    /**
     * One block above the floor, so the bushes on either side can stand on farmland laid at y 0.
     */
    private static final BlockPos POLE = new BlockPos(4, 1, 4);

    private GeneticsGameTests() {
    }

    /**
     * Builds a diamond pole with a ripe bush (age 4) to its west and east. The farmland is laid
     * before the bushes, so each bush has its soil under it when it is placed.
     */
    private static TobaccoPoleBlockEntity diamondPole(GameTestHelper helper,
                                                      DeferredBlock<Block> west,
                                                      DeferredBlock<Block> east) {
        helper.setBlock(POLE, ModBlocks.DIAMOND_TOBACCO_POLE.get());
        for (BlockPos bush : List.of(POLE.west(), POLE.east())) {
            helper.setBlock(bush.below(), Blocks.FARMLAND);
        }
        helper.setBlock(POLE.west(), west.get().defaultBlockState().setValue(TobaccoCropBlock.AGE, 4));
        helper.setBlock(POLE.east(), east.get().defaultBlockState().setValue(TobaccoCropBlock.AGE, 4));
        return (TobaccoPoleBlockEntity) helper.getBlockEntity(POLE);
    }

    // Two ripe bushes of different varieties are enough for a diamond pole to start a crossing,
    // and a diamond pole never fails.
    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void diamondPoleCrossesTwoDifferentVarieties(GameTestHelper helper) {
        TobaccoPoleBlockEntity pole = diamondPole(helper, ModBlocks.DIKAR_CROP, ModBlocks.PESCHANIK_CROP);

        // The check is retried every tick until it passes or the 100-tick timeout runs out, so the
        // crossing may start on any tick within that window.
        helper.succeedWhen(() -> {
            helper.assertTrue(pole.isCrossing(), "dikar and peschanik should start a crossing");
            helper.assertFalse(pole.getResult().isEmpty(), "a diamond pole never fails, the crossing must carry a seed");
        });
    }

    // Two bushes of one variety are not a cross: the pole reports that the parents are the same.
    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void twoBushesOfOneVarietyDoNotCross(GameTestHelper helper) {
        TobaccoPoleBlockEntity pole =
                diamondPole(helper, ModBlocks.DIKAR_CROP, ModBlocks.DIKAR_CROP);

        // A one-time check after 45 ticks gives the pole time to look at its neighbours. The test
        // passes only if no crossing has started by then, and the 100-tick timeout leaves room for
        // the delay.
        helper.runAfterDelay(45, () -> {
            helper.assertFalse(pole.isCrossing(), "two dikar bushes must not cross");
            helper.assertTrue(pole.sameParentsOnly(), "the pole should report that the parents are the same");
            helper.succeed();
        });
    }

    /**
     * Puts the pole straight into the finished state through saved data. The keys "matured",
     * "cloned" and "result" must match what the pole reads. The lineage is passed in whatever
     * order the caller gives.
     */
    private static void finishedPole(GameTestHelper helper, List<String> lineage, boolean cloned) {
        helper.setBlock(POLE, ModBlocks.DIAMOND_TOBACCO_POLE.get());
        TobaccoPoleBlockEntity pole = (TobaccoPoleBlockEntity) helper.getBlockEntity(POLE);
        ItemStack hybrid = new ItemStack(ModItems.HYBRID_TOBACCO_SEEDS.get());
        Lineage.apply(hybrid, lineage);

        CompoundTag finished = new CompoundTag();
        finished.putBoolean("matured", true);
        finished.putBoolean("cloned", cloned);
        // Saving an item stack needs the level's registry access.
        finished.put("result", hybrid.save(helper.getLevel().registryAccess()));
        pole.loadCustomOnly(finished, helper.getLevel().registryAccess());
    }

    // A finished hybrid taken from the pole is one more name in the breeder's book, and the same name
    // goes into the world's book.
    @GameTest(template = TEMPLATE)
    public static void takingAHybridFromThePoleAddsItsKey(GameTestHelper helper) {
        // The lineage is given out of id order on purpose, so the check below also shows that the
        // key is sorted.
        finishedPole(helper, List.of("peschanik", "dikar"), false);
        // With an empty hand, using the pole takes the finished seed.
        ServerPlayer player = breeder(helper, ItemStack.EMPTY);

        helper.useBlock(POLE, player);

        helper.assertTrue(player.getInventory().countItem(ModItems.HYBRID_TOBACCO_SEEDS.get()) == 1,
                "the hybrid seed should go to the player");
        helper.assertTrue(HybridCollection.of(player).contains("dikar+peschanik"),
                "the player should know dikar+peschanik");
        helper.assertTrue(HybridCollection.world(helper.getLevel()).contains("dikar+peschanik"),
                "the world should know dikar+peschanik");
        // A repeat of the same pair counts for nothing.
        helper.assertFalse(HybridCollection.discover(player, List.of("dikar", "peschanik")),
                "a known pair is not new again");
        helper.succeed();
    }

    // Each new combination is one more hybrid found, and a name earned a second time counts for nothing:
    // the counter follows the book of names, not the act of crossing.
    @GameTest(template = TEMPLATE)
    public static void everyNewHybridAddsOneToTheStats(GameTestHelper helper) {
        // AdvancementTestKit.realPlayer is used here instead of the fake breeder used elsewhere.
        ServerPlayer player = AdvancementTestKit.realPlayer(helper, "hybrid-counter");

        HybridCollection.discover(player, List.of("dikar", "peschanik")); // the first one
        HybridCollection.discover(player, List.of("peschanik", "dikar")); // the same pair reversed: nothing new
        HybridCollection.discover(player, List.of("bolotnik")); // an ordinary variety is not a hybrid
        HybridCollection.discover(player, List.of("bolotnik", "ledyanoy")); // the second one

        int found = MindStats.get(player, MindRegistry.HYBRIDS_FOUND);
        // The counter is read first, then the player's advancement listeners are detached.
        player.getAdvancements().stopListening();
        // Worked count: a new pair gives 1, the reversed pair 0, the single variety 0 and the
        // second new pair 1, for 2.
        helper.assertTrue(found == 2, "two new pairs should count 2, a known pair and a plain variety nothing, got " + found);
        helper.succeed();
    }

    // A cloned seed from a finished roll is not a cross: it must not teach the player a new
    // combination.
    @GameTest(template = TEMPLATE)
    public static void clonedParentOfAFailedRollIsNotANewHybrid(GameTestHelper helper) {
        // The same pair as in the hybrid test, but flagged as cloned.
        finishedPole(helper, List.of("dikar", "peschanik"), true);
        ServerPlayer player = breeder(helper, ItemStack.EMPTY);

        helper.useBlock(POLE, player);

        helper.assertTrue(player.getInventory().countItem(ModItems.HYBRID_TOBACCO_SEEDS.get()) == 1,
                "the cloned seed should still go to the player");
        helper.assertFalse(HybridCollection.of(player).contains("dikar+peschanik"),
                "a cloned parent must not count as bred");
        helper.succeed();
    }

    // Tobacco seeds take root on farmland but not on plain dirt, and the lineage is copied onto the bush.
    @GameTest(template = TEMPLATE)
    public static void seedsPlantOnTheirSoilAndPassTheLineage(GameTestHelper helper) {
        // Seeds are used on the soil at y 0 and the bush is expected at y 1.
        BlockPos farmland = new BlockPos(2, 0, 2);
        BlockPos dirt = new BlockPos(4, 0, 2);
        helper.setBlock(farmland, Blocks.FARMLAND);
        helper.setBlock(dirt, Blocks.DIRT);

        // Two seeds, so the farmland attempt still has one in hand even if the dirt attempt used
        // one up.
        ItemStack hybrid = new ItemStack(ModItems.HYBRID_TOBACCO_SEEDS.get(), 2);
        Lineage.apply(hybrid, List.of("dikar", "peschanik"));
        ServerPlayer player = breeder(helper, hybrid);

        // Dirt is tried first, so the planting on farmland is done with the same stack after a
        // refusal.
        helper.useBlock(dirt, player, new BlockHitResult(Vec3.atCenterOf(helper.absolutePos(dirt)),
                Direction.UP, helper.absolutePos(dirt), false));
        helper.assertTrue(helper.getBlockState(dirt.above()).isAir(), "tobacco seeds must not take root on plain dirt");

        helper.useBlock(farmland, player, new BlockHitResult(Vec3.atCenterOf(helper.absolutePos(farmland)),
                Direction.UP, helper.absolutePos(farmland), false));
        helper.assertTrue(helper.getBlockState(farmland.above()).is(ModBlocks.HYBRID_TOBACCO_CROP.get()),
                "the hybrid should be planted on farmland");
        TobaccoCropBlockEntity crop = (TobaccoCropBlockEntity) helper.getBlockEntity(farmland.above());
        helper.assertTrue(crop.lineage().equals(List.of("dikar", "peschanik")),
                "the bush lost its lineage: " + crop.lineage());
        helper.succeed();
    }

    // Mint and anise seeds plant on farmland too, and their tooltips show no tobacco lines.
    @GameTest(template = TEMPLATE)
    public static void mintAndAniseSeedsPlantOnFarmlandWithoutTobaccoLines(GameTestHelper helper) {
        plantsOnFarmland(helper, new BlockPos(2, 0, 2), ModItems.MINT_CROP_SEEDS.get(), ModBlocks.MINT_CROP.get());
        plantsOnFarmland(helper, new BlockPos(5, 0, 2), ModItems.ANISE_SEEDS.get(), ModBlocks.ANISE_CROP.get());
        helper.succeed();
    }

    private static void plantsOnFarmland(GameTestHelper helper, BlockPos soil, Item seeds, Block crop) {
        helper.setBlock(soil, Blocks.FARMLAND);
        ItemStack stack = new ItemStack(seeds);

        List<Component> tooltip = new ArrayList<>();
        // The tooltip context is empty, and the list must stay empty: not even one line may be
        // added.
        seeds.appendHoverText(stack, Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
        helper.assertTrue(tooltip.isEmpty(), seeds + " shows tobacco lines " + tooltip);

        // A hit result takes world coordinates, so the relative soil position is converted first.
        // The hit is on the top face, which puts the crop on the block above.
        BlockPos absolute = helper.absolutePos(soil);
        helper.useBlock(soil, breeder(helper, stack),
                new BlockHitResult(Vec3.atCenterOf(absolute), Direction.UP, absolute, false));
        helper.assertTrue(helper.getBlockState(soil.above()).is(crop), seeds + " did not take root on farmland");
    }

    // A catalyst and liquids never share a bowl. Both orders get checked.
    @GameTest(template = TEMPLATE)
    public static void soakingBowlKeepsCatalystAndLiquidsApart(GameTestHelper helper) {
        ServerPlayer player = breeder(helper, ItemStack.EMPTY);

        // The two bowls are placed apart so each order is tested in its own bowl.
        BlockPos sweetPos = new BlockPos(2, 1, 6);
        SoakingBowlBlockEntity sweet = leafBowl(helper, player, sweetPos);

        // Molasses first, then an echo shard: refused while the molasses is in the bowl.
        pour(helper, player, sweetPos, new ItemStack(ModItems.MOLASSES_BOTTLE.get()));
        // The shard is kept in a variable so that its count can show the bowl left it in the hand.
        ItemStack shard = new ItemStack(Items.ECHO_SHARD);
        pour(helper, player, sweetPos, shard);
        // One molasses bottle puts 5 mB into the bowl.
        helper.assertTrue(sweet.getMolassesMb() == 5, "the plain bowl should take molasses");
        helper.assertTrue(sweet.getCatalyst().isEmpty() && shard.getCount() == 1,
                "a catalyst must not go on top of molasses");

        // The other order: the catalyst goes in first, then every kind of liquid is refused.
        BlockPos seededPos = new BlockPos(5, 1, 6);
        SoakingBowlBlockEntity seeded = leafBowl(helper, player, seededPos);
        // A fresh stack is used because the check below only needs the catalyst in the bowl, not
        // this stack's count.
        pour(helper, player, seededPos, new ItemStack(Items.ECHO_SHARD));

        ItemStack molasses = new ItemStack(ModItems.MOLASSES_BOTTLE.get());
        ItemStack essence = new ItemStack(ModItems.ESSENCE_BOTTLE.get());
        essence.set(ModDataComponents.ESSENCE_TYPE.get(), "mint");
        pour(helper, player, seededPos, molasses);
        pour(helper, player, seededPos, essence);

        helper.assertTrue(seeded.getCatalyst().is(Items.ECHO_SHARD), "the bowl with a leaf should take the echo shard");
        helper.assertTrue(seeded.getMolassesMb() == 0 && molasses.getCount() == 1,
                "molasses must not go on top of a catalyst");
        helper.assertTrue(seeded.getEssenceMb() == 0 && essence.getCount() == 1,
                "extract must not go on top of a catalyst");
        helper.succeed();
    }

    /**
     * A bowl with a fermented leaf already in it. The catalyst check below expects a bowl with a
     * leaf.
     */
    private static SoakingBowlBlockEntity leafBowl(GameTestHelper helper, ServerPlayer player, BlockPos pos) {
        helper.setBlock(pos, ModBlocks.SOAKING_BOWL.get());
        ItemStack leaf = new ItemStack(ModItems.DIKAR_LEAVES.get());
        leaf.set(ModDataComponents.FERMENTED.get(), true);
        pour(helper, player, pos, leaf);
        return (SoakingBowlBlockEntity) helper.getBlockEntity(pos);
    }

    /**
     * The stack itself goes into the hand, so the caller's reference shows whether the bowl took
     * it: a refused item keeps its count.
     */
    private static void pour(GameTestHelper helper, ServerPlayer player, BlockPos pos, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        helper.useBlock(pos, player);
    }

    /** A fake player holding the given stack in the main hand. */
    private static ServerPlayer breeder(GameTestHelper helper, ItemStack held) {
        // A random UUID gives a new profile on every call, so each call gets its own fake player
        // instead of the cached one for a fixed profile, and no inventory or known hybrids carry
        // over.
        ServerPlayer player = FakePlayerFactory.get(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "breeder"));
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return player;
    }

    // The lineage has to come out the same for every order the parents arrive in, and the name and
    // the key follow the id order.
    @GameTest(template = TEMPLATE)
    public static void lineageKeyAndNameFollowIdOrder(GameTestHelper helper) {
        // Parents given in any order, with overlap, come out as one sorted list with no repeats.
        helper.assertTrue(Lineage.merge(List.of("peschanik"), List.of("dikar", "peschanik"))
                        .equals(List.of("dikar", "peschanik")),
                "merged lineage should be sorted and unique");
        helper.assertTrue(Lineage.key(List.of("peschanik", "dikar")).equals("dikar+peschanik"),
                "the key should be sorted by id");
        // The expected name is built from the translations, so the test holds in any language. The
        // dikar name comes first because its id sorts first.
        String expected = Component.translatable("quasium.variety.dikar").getString()
                + " x " + Component.translatable("quasium.variety.peschanik").getString();
        String name = Lineage.displayName(List.of("peschanik", "dikar")).getString();
        helper.assertTrue(name.equals(expected), "hybrid name is " + name);

        // A seed that carries only the variety value "hybrid" and no lineage.
        ItemStack legacy = new ItemStack(ModItems.HYBRID_TOBACCO_SEEDS.get());
        legacy.set(ModDataComponents.TOBACCO_VARIETY.get(), "hybrid");
        helper.assertTrue(Lineage.of(legacy).equals(List.of("hybrid")),
                "an old hybrid seed reads as plain hybrid");

        // No component at all: the variety comes from the item id.
        helper.assertTrue(Lineage.of(new ItemStack(ModItems.BOLOTNIK_LEAVES.get()))
                        .equals(List.of("bolotnik")),
                "leaves without a variety component take it from the item id");
        helper.succeed();
    }

    // A variety definition reads its soil tag and home dimension from json, and grows at the foreign
    // rate away from home.
    @GameTest(template = TEMPLATE)
    public static void definitionReadsSoilAndHomeDimension(GameTestHelper helper) {
        // The json has no "wild" field, and its soil is the same tag as the default.
        String json = """
                {"strength": 2, "yield": 3, "quality": 4,
                 "soil": "quasium:tobacco_soil",
                 "native_dimension": "minecraft:the_end",
                 "foreign_growth_pct": 50}""";
        VarietyDefinition definition = VarietyDefinition.CODEC
                .parse(JsonOps.INSTANCE, JsonParser.parseString(json))
                .getOrThrow();

        helper.assertTrue(definition.soil().equals(VarietyDefinition.DEFAULT_SOIL),
                "soil should read a plain tag id");
        helper.assertFalse(definition.wild(), "a variety is not wild unless it says so");
        // The test level is not the end, so it is a foreign dimension for this variety.
        int growth = definition.growthPct(helper.getLevel());
        // foreign_growth_pct of 50 applies because the test level is not the end.
        helper.assertTrue(growth == 50, "away from its home dimension the variety should grow at 50%, got " + growth);
        helper.succeed();
    }

    // The wild varieties and their stars are read from data, sorted.
    //
    // Knowing all wild pairs takes all six pairs of the four wild varieties; five is not enough.
    @GameTest(template = TEMPLATE)
    public static void wildVarietiesComeFromData(GameTestHelper helper) {
        List<String> wild = TobaccoVarieties.wild();
        helper.assertTrue(wild.equals(List.of("bolotnik", "dikar", "ledyanoy", "peschanik")),
                "wild varieties are " + wild);
        helper.assertTrue(TobaccoVarieties.strength("peschanik") == 4
                        && TobaccoVarieties.yield("bolotnik") == 4
                        && TobaccoVarieties.quality("ledyanoy") == 4,
                "variety stars should come from data/quasium/tobacco_variety");

        // Four wild varieties make 4 × 3 / 2 = 6 pairs, each written as a sorted key "a+b".
        Set<String> fivePairs =
                Set.of("bolotnik+dikar", "bolotnik+ledyanoy", "bolotnik+peschanik",
                        "dikar+ledyanoy", "dikar+peschanik");
        helper.assertFalse(HybridCollection.knowsAllWildPairs(fivePairs),
                "five of six pairs are not all pairs");

        // Set.of is immutable, so the sixth pair is added to a mutable copy.
        Set<String> allPairs = new HashSet<>(fivePairs);
        allPairs.add("ledyanoy+peschanik");
        helper.assertTrue(HybridCollection.knowsAllWildPairs(allPairs),
                "six pairs of four wild varieties are all pairs");
        helper.succeed();
    }
}

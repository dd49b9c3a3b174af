/*
 * Exercises the Quasium geode feature and its blocks in game tests registered under the quasium
 * namespace, with template names used without a class prefix. Each test builds its own scene,
 * either on the empty template or on the geode_room structure, and checks it against
 * SelectionConfig ranges that are read while the test runs. rollChest and clusterDrops compute
 * loot without placing any blocks, while shellRadius and insideRoom measure a geode after it is
 * placed. GEODE_SEED seeds both the feature placement and the random ticking, so both checks
 * repeat the same way on every run.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.datagen.worldgen.ModConfiguredFeatures;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.selection.SelectionConfig;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.selection.geode.QuasiumGeodeFeature;
import net.norralix.quasium.smokelands.item.LorePageItem;
import net.norralix.quasium.smokelands.item.SmokelandsItems;

/**
 * In-world checks of the Quasium geode governed by {@link SelectionConfig}: the shell fitting
 * its configured radius inside a solid room with exactly one loot chest, the chest holding
 * note bottles, diary page 2 and at most one secret recipe, clusters paying out in raw Quasium
 * by the miner's kaif, pistons breaking budding quasium, and budding quasium growing clusters.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class GeodeGameTests {
    private static final String TEMPLATE = "empty";
    private static final String ROOM = "geode_room";
    /**
     * Relative corners of the room. Both are inclusive, so the room spans 32 blocks on each axis,
     * and y starts at 1.
     */
    private static final BlockPos ROOM_MIN = new BlockPos(0, 1, 0);
    private static final BlockPos ROOM_MAX = new BlockPos(31, 32, 31);
    /**
     * Relative spot where the geode is placed: 11 blocks from the room's low corner on x and z,
     * and 20 from the high corner.
     */
    private static final BlockPos GEODE_ORIGIN = new BlockPos(11, 12, 11);
    private static final long GEODE_SEED = 606L;

    private GeodeGameTests() {
    }

    /** Rolls the given loot table with chest parameters at the test origin. */
    private static List<ItemStack> rollChest(GameTestHelper helper, ResourceKey<LootTable> key, long seed) {
        // The table comes from the server's reloadable registries, so the roll uses whatever loot
        // data is currently loaded.
        LootTable table = helper.getLevel().getServer().reloadableRegistries().getLootTable(key);
        // Only ORIGIN is supplied, under the CHEST parameter set, so the table cannot depend on
        // any entity.
        LootParams params = new LootParams.Builder(helper.getLevel())
                .withParameter(LootContextParams.ORIGIN, helper.absoluteVec(Vec3.ZERO))
                .create(LootContextParamSets.CHEST);
        // The same seed gives the same items, so the chest test's loop over seeds 0 to 199 always
        // checks the same 200 rolls.
        return table.getRandomItems(params, seed);
    }

    /** Drops of a quasium cluster mined by the given player with an iron pickaxe. */
    private static List<ItemStack> clusterDrops(GameTestHelper helper, ServerPlayer miner) {
        // Computes drops for a cluster state that is never placed, at relative (4,1,4), with no
        // block entity and a fresh iron pickaxe. The miner is passed through, so any
        // kaif-dependent drop logic sees that player.
        return Block.getDrops(SelectionRegistry.QUASIUM_CLUSTER.get().defaultBlockState(), helper.getLevel(),
                helper.absolutePos(new BlockPos(4, 1, 4)), null, miner, new ItemStack(Items.IRON_PICKAXE));
    }

    @GameTest(template = TEMPLATE)
    public static void clusterDropsRawQuasiumByKaif(GameTestHelper helper) {
        // A random UUID gives each run a new fake profile, so kaif set by earlier runs is not
        // reused.
        ServerPlayer miner = FakePlayerFactory.get(helper.getLevel(), new GameProfile(UUID.randomUUID(), "geode-miner"));
        PlayerKaifData.setKaifValue(miner, 5);
        helper.assertTrue(clusterDrops(helper, miner).isEmpty(), "a cluster mined at kaif 5 must drop nothing");
        int min = SelectionConfig.CLUSTER_DROP_MIN.get();
        int max = SelectionConfig.CLUSTER_DROP_MAX.get();
        // Both a middling and a high kaif must fall in the same configured range. 100 calls per
        // level cover the random drop count.
        for (int kaif : new int[]{40, 100}) {
            PlayerKaifData.setKaifValue(miner, kaif);
            for (int roll = 0; roll < 100; roll++) {
                List<ItemStack> drops = clusterDrops(helper, miner);
                // Anything other than exactly one stack of raw quasium is mapped to -1, which
                // fails the range check whenever the configured minimum is zero or more.
                boolean rawOnly = drops.size() == 1 && drops.getFirst().is(ModItems.RAWQUASIUM.get());
                int count = rawOnly ? drops.getFirst().getCount() : -1;
                helper.assertTrue(count >= min && count <= max,
                        "kaif " + kaif + " should drop " + min + ".." + max + " raw quasium, got " + drops);
            }
        }
        helper.succeed();
    }

    /**
     * The piston must extend and the assertion must hold within 40 ticks.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 40)
    public static void buddingQuasiumBreaksOnPistonPush(GameTestHelper helper) {
        // The redstone block at (1,1,4) powers a piston at (2,1,4) that faces the budding block at
        // (3,1,4). The power is placed last, so the target is already there when the piston fires.
        BlockPos piston = new BlockPos(2, 1, 4);
        BlockPos budding = piston.east();
        helper.setBlock(budding, SelectionRegistry.BUDDING_QUASIUM.get());
        helper.setBlock(piston, Blocks.PISTON.defaultBlockState().setValue(PistonBaseBlock.FACING, Direction.EAST));
        helper.setBlock(piston.west(), Blocks.REDSTONE_BLOCK);
        // The check is retried each tick until it passes. The piston head standing where the
        // budding block was, with no budding block one step further east, means the block was
        // broken rather than pushed.
        helper.succeedWhen(() -> {
            helper.assertBlockPresent(Blocks.PISTON_HEAD, budding);
            helper.assertBlockNotPresent(SelectionRegistry.BUDDING_QUASIUM.get(), budding.east());
        });
    }

    @GameTest(template = TEMPLATE)
    public static void buddingQuasiumGrowsBudsIntoClusters(GameTestHelper helper) {
        // Uses an absolute position because the steps below call the ServerLevel directly.
        BlockPos budding = helper.absolutePos(new BlockPos(4, 2, 4));
        ServerLevel level = helper.getLevel();
        level.setBlockAndUpdate(budding, SelectionRegistry.BUDDING_QUASIUM.get().defaultBlockState());
        RandomSource random = RandomSource.create(GEODE_SEED);
        // Calls randomTick 400 times straight away instead of waiting for the world's random
        // ticks. The state is re-read on every call, so the budding block's current state does
        // each tick.
        for (int tick = 0; tick < 400; tick++) {
            level.getBlockState(budding).randomTick(level, budding, random);
        }
        // Collects the states of all six neighbours, where buds may grow.
        List<BlockState> around = Arrays.stream(Direction.values())
                .map(side -> level.getBlockState(budding.relative(side))).toList();
        helper.assertTrue(around.stream().anyMatch(state ->
                        SelectionRegistry.BUD_STAGES.stream().anyMatch(state::is)),
                "400 random ticks grew no bud around budding quasium");
        helper.assertTrue(around.stream().anyMatch(state -> state.is(SelectionRegistry.QUASIUM_CLUSTER)),
                "400 random ticks should take at least one bud all the way to a cluster, around: " + around);
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void geodeChestHoldsNoteBottlesAndPageTwo(GameTestHelper helper) {
        // Counts secret recipes across every seed, for the rate check after the loop.
        int recipes = 0;
        for (long seed = 0; seed < 200; seed++) {
            List<ItemStack> loot = rollChest(helper, QuasiumGeodeFeature.CHEST_LOOT, seed);
            // A bottle counts only if its type is a note and it holds exactly 20.
            long bottles = loot.stream().filter(stack ->
                    NoteType.isNote(EssenceBottleItem.typeOf(stack)) && EssenceBottleItem.amountOf(stack) == 20).count();
            long pages = loot.stream().filter(stack ->
                    stack.is(SmokelandsItems.LORE_PAGE) && LorePageItem.number(stack) == 2).count();
            long recipe = loot.stream().filter(stack -> stack.is(SelectionRegistry.SECRET_RECIPE)).count();
            recipes += (int) recipe;
            // The size equality rejects any extra stack. Counts here are stacks, not item counts.
            helper.assertTrue(bottles >= 1 && bottles <= 3 && pages == 1 && recipe <= 1
                            && bottles + pages + recipe == loot.size(),
                    "seed " + seed + ": expected 1..3 note bottles of 20 ml, diary page 2 and at most a recipe, got " + loot);
        }
        // A quarter of 200 rolls is near 50 recipes; bounds stay loose.
        helper.assertTrue(recipes > 20 && recipes < 80,
                "a quarter of 200 geode chests should hold the secret recipe, got " + recipes);
        helper.succeed();
    }

    /**
     * Runs in its own batch on the geode_room structure, with 100 ticks allowed.
     */
    @GameTest(template = ROOM, batch = "quasium_geode", timeoutTicks = 100)
    public static void geodeShellFitsItsRadiusWithOneChest(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Fill the whole room with deepslate so the geode generates inside solid stone.
        for (BlockPos pos : BlockPos.betweenClosed(ROOM_MIN, ROOM_MAX)) {
            // UPDATE_CLIENTS sends each change to clients without notifying neighbouring blocks.
            level.setBlock(helper.absolutePos(pos), Blocks.DEEPSLATE.defaultBlockState(), Block.UPDATE_CLIENTS);
        }

        ConfiguredFeature<?, ?> geode = level.registryAccess()
                .registryOrThrow(Registries.CONFIGURED_FEATURE)
                .getOrThrow(ModConfiguredFeatures.QUASIUM_GEODE);
        // Places the feature at the absolute origin using the level's chunk generator and a
        // freshly seeded random.
        boolean placed = geode.place(level, level.getChunkSource().getGenerator(),
                RandomSource.create(GEODE_SEED), helper.absolutePos(GEODE_ORIGIN));
        helper.assertTrue(placed, "the geode refused to generate inside solid deepslate");

        List<BlockPos> shell = new ArrayList<>();
        int budding = 0;
        int chests = 0;
        for (BlockPos pos : BlockPos.betweenClosed(ROOM_MIN, ROOM_MAX)) {
            BlockState state = helper.getBlockState(pos);
            // Crust, budding quasium and calcite together make up the shell.
            if (state.is(SelectionRegistry.QUASIUM_CRUST) || state.is(SelectionRegistry.BUDDING_QUASIUM) || state.is(Blocks.CALCITE)) {
                // betweenClosed reuses one mutable position, so each kept position must be copied.
                shell.add(pos.immutable());
            }
            if (state.is(SelectionRegistry.BUDDING_QUASIUM)) {
                budding++;
            }
            // Only chests whose loot table is the geode's own are counted. Any other chest is
            // ignored.
            if (state.is(Blocks.CHEST) && helper.getBlockEntity(pos) instanceof ChestBlockEntity chest
                    && QuasiumGeodeFeature.CHEST_LOOT.equals(chest.getLootTable())) {
                chests++;
            }
        }
        double radius = shellRadius(helper, shell);
        int min = SelectionConfig.GEODE_RADIUS_MIN.get();
        int max = SelectionConfig.GEODE_RADIUS_MAX.get();
        helper.assertTrue(radius >= min && radius <= max,
                "measured shell radius " + radius + " is outside " + min + ".." + max);
        // insideRoom is strict, so no shell block may lie on the room's outer layer.
        helper.assertTrue(shell.stream().allMatch(GeodeGameTests::insideRoom),
                "the geode shell touches the walls of the test room");
        helper.assertTrue(budding > 0, "the inner layer has no budding quasium");
        helper.assertTrue(chests == 1, "the geode should hold exactly one loot chest, found " + chests);
        helper.succeed();
    }

    /** Mean distance from the shell's centroid to the shell blocks that touch the surrounding deepslate. */
    private static double shellRadius(GameTestHelper helper, List<BlockPos> shell) {
        // Centroid of the block centres. Math.max keeps an empty shell from dividing by zero; in
        // that case the centre stays at the origin.
        Vec3 center = shell.stream().map(Vec3::atCenterOf).reduce(Vec3.ZERO, Vec3::add).scale(1.0d / Math.max(1, shell.size()));
        // Averages only the blocks with a deepslate neighbour, which form the outer surface. An
        // empty list gives 0.0, which fails the radius check whenever the minimum is above zero.
        return shell.stream()
                .filter(pos -> Arrays.stream(Direction.values())
                        .anyMatch(side -> helper.getBlockState(pos.relative(side)).is(Blocks.DEEPSLATE)))
                .mapToDouble(pos -> Vec3.atCenterOf(pos).distanceTo(center))
                .average()
                .orElse(0.0d);
    }

    /**
     * Strict bounds: x and z must be 1 to 30, and y must be 2 to 31.
     */
    private static boolean insideRoom(BlockPos pos) {
        return pos.getX() > ROOM_MIN.getX() && pos.getY() > ROOM_MIN.getY() && pos.getZ() > ROOM_MIN.getZ()
                && pos.getX() < ROOM_MAX.getX() && pos.getY() < ROOM_MAX.getY() && pos.getZ() < ROOM_MAX.getZ();
    }
}

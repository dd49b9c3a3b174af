/*
 * NeoForge game tests for the lounge furniture in the "quasium" namespace: the low table, the
 * samovar set on a table, the aroma lamp's fuel and scent range, the abandoned lounge's chest loot
 * and structure, and the cushion seat. Most tests place one block at CENTER, click it through a
 * mock player built by handsFreePlayer and useWith, then assert on the block entity's state. The
 * scent test needs players that live in the level, so it uses playerInLevel and must remove those
 * players itself on every path. With PrefixGameTestTemplate(false), each @GameTest names its
 * template directly, without a class prefix.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.block.entity.AromaLampBlockEntity;
import net.norralix.quasium.block.entity.LowTableBlockEntity;
import net.norralix.quasium.entity.SeatEntity;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.selection.world.WorldLootProvider;
import net.norralix.quasium.tea.SamovarBlock;
import net.norralix.quasium.tea.TeaBlocks;

@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class LoungeGameTests {

    private static final String TEMPLATE = "empty";
    /**
     * Serves both as the scent test's timeoutTicks and as the tick its catch block compares
     * against, so the two values cannot drift apart.
     */
    private static final int SCENT_TIMEOUT = 150;
    /**
     * Template-relative; the helper converts it to world coordinates whenever the level is touched
     * directly.
     */
    private static final BlockPos CENTER = new BlockPos(4, 1, 4);
    /**
     * Looked up in the structure registry by the generation test, which builds the lounge without
     * placing it.
     */
    private static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.levelgen.structure.Structure> ABANDONED_LOUNGE =
            net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.STRUCTURE,
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("quasium", "abandoned_lounge"));

    private LoungeGameTests() {}

    /// A mock player standing on the floor just north of the center block.
    private static Player handsFreePlayer(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // With CENTER at (4,1,4) the player stands at (4.5, 1, 3.5), the middle of the floor block
        // one step north (toward -z) of the clicked block.
        Vec3 spot = helper.absoluteVec(new Vec3(CENTER.getX() + 0.5, CENTER.getY(), CENTER.getZ() - 0.5));
        player.moveTo(spot.x, spot.y, spot.z);
        return player;
    }

    /**
     * The block may change the held stack in place, so callers pass a copy whenever they still
     * need the original count.
     */
    private static void useWith(GameTestHelper helper, Player player, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        helper.useBlock(CENTER, player);
    }

    /**
     * A fresh random UUID gives each call its own profile, so two calls yield two distinct
     * players; addNewPlayer puts the player into the level, and the caller removes it with
     * removePlayerImmediately.
     */
    private static ServerPlayer playerInLevel(GameTestHelper helper, double x, double z) {
        ServerPlayer player = FakePlayerFactory.get(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "lounge-tester"));
        Vec3 spot = helper.absoluteVec(new Vec3(x, CENTER.getY(), z));
        player.moveTo(spot.x, spot.y, spot.z);
        helper.getLevel().addNewPlayer(player);
        return player;
    }

    @GameTest(template = TEMPLATE)
    public static void tableStoresAndReturnsInOrder(GameTestHelper helper) {
        helper.setBlock(CENTER, LoungeBlocks.LOW_TABLE.get());
        LowTableBlockEntity table = (LowTableBlockEntity) helper.getBlockEntity(CENTER);
        Player player = handsFreePlayer(helper);

        // The apples come as a stack of 3 so the count check can show that a single click takes
        // exactly one item, not the whole stack.
        List<ItemStack> placed = List.of(
                new ItemStack(Items.APPLE, 3),
                new ItemStack(Items.BREAD),
                new ItemStack(Items.COAL),
                new ItemStack(Items.STICK));
        for (ItemStack stack : placed) {
            // Copies keep the counts in placed unchanged for the later checks: apples go from 3 to
            // 2, and each other stack goes from 1 to 0.
            useWith(helper, player, stack.copy());
            helper.assertTrue(player.getMainHandItem().getCount() == stack.getCount() - 1,
                    "one click should put exactly one " + stack.getItem() + " on the table");
        }
        helper.assertTrue(table.isFull(), "four items fill the table");

        useWith(helper, player, new ItemStack(Items.DIAMOND));
        helper.assertTrue(player.getMainHandItem().is(Items.DIAMOND), "full table must refuse a fifth item");

        // Empty-hand clicks should return items last in, first out: stick, coal, bread, then
        // apple, one item per click.
        for (int slot = 3; slot >= 0; slot--) {
            useWith(helper, player, ItemStack.EMPTY);
            ItemStack returned = player.getMainHandItem();
            helper.assertTrue(returned.is(placed.get(slot).getItem()) && returned.getCount() == 1,
                    "expected one " + placed.get(slot).getItem() + " back, got " + returned);
        }
        helper.assertTrue(table.isEmpty(), "table should be empty after four pickups");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void samovarSitsOnTheTableTopAndPushesItsItemsOff(GameTestHelper helper) {
        helper.setBlock(CENTER, LoungeBlocks.LOW_TABLE.get());
        LowTableBlockEntity table = (LowTableBlockEntity) helper.getBlockEntity(CENTER);
        Player player = handsFreePlayer(helper);
        useWith(helper, player, new ItemStack(Items.APPLE));
        BlockPos tableTop = helper.absolutePos(CENTER);

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TeaBlocks.SAMOVAR_ITEM.get()));
        // An explicit hit on the top face at the table's centre makes the samovar go to the block
        // above instead of the clicked face.
        helper.useBlock(CENTER, player, new BlockHitResult(
                Vec3.atCenterOf(tableTop), Direction.UP, tableTop, false));
        BlockState onTop = helper.getBlockState(CENTER.above());
        helper.assertTrue(onTop.is(TeaBlocks.SAMOVAR.get()) && onTop.getValue(SamovarBlock.ON_TABLE),
                "samovar clicked onto the table should stand on its top, got " + onTop);
        helper.assertTrue(table.isEmpty(), "samovar should push the apple off the table");
        // Searches within 2 blocks of CENTER for the pushed-off apple.
        helper.assertItemEntityPresent(Items.APPLE, CENTER, 2.0);
        useWith(helper, player, new ItemStack(Items.BREAD));
        helper.assertTrue(table.isEmpty() && player.getMainHandItem().is(Items.BREAD),
                "table under a samovar takes no items");

        var samovar = (net.norralix.quasium.tea.SamovarBlockEntity) helper.getBlockEntity(CENTER.above());
        // The bucket is used on the table block below, not on the samovar itself, to show that the
        // table part forwards water to the samovar above.
        useWith(helper, player, new ItemStack(Items.WATER_BUCKET));
        helper.assertTrue(samovar.water() > 0,
                "water poured on the table part of a samovar should go into the samovar");

        // Removing the table should make the samovar above switch ON_TABLE back to false.
        helper.setBlock(CENTER, Blocks.AIR);
        helper.assertFalse(helper.getBlockState(CENTER.above()).getValue(SamovarBlock.ON_TABLE),
                "without the table the samovar should stand on its own bottom again");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 300)
    public static void aromaLampBurnsDown(GameTestHelper helper) {
        helper.setBlock(CENTER, LoungeBlocks.AROMA_LAMP.get());
        AromaLampBlockEntity lamp = (AromaLampBlockEntity) helper.getBlockEntity(CENTER);
        Player player = handsFreePlayer(helper);

        // One ml is enough for a single burn period, so the lamp should go out after about
        // ticksPerMl ticks, well inside the 300-tick timeout.
        useWith(helper, player, EssenceBottleItem.of("mint", 1));
        helper.assertTrue(lamp.amount() == 1, "lamp should take 1 ml, has " + lamp.amount());
        helper.assertTrue(player.getMainHandItem().is(Items.GLASS_BOTTLE), "empty bottle should come back");

        useWith(helper, player, new ItemStack(Items.FLINT_AND_STEEL));
        helper.assertTrue(lamp.isLit(), "flint and steel should light the lamp");
        helper.assertTrue(player.getMainHandItem().getDamageValue() == 1, "flint and steel should wear");

        int ticksPerMl = AromaLampBlockEntity.ticksPerMl();
        // Checks the halfway point of the first ml; for example, with 100 ticks per ml this runs
        // at tick 50 and expects the lamp still lit and still holding 1 ml.
        helper.runAtTickTime(ticksPerMl / 2, () ->
                helper.assertTrue(lamp.isLit() && lamp.amount() == 1,
                        "half way through the first ml the lamp still burns, ml " + lamp.amount()));
        helper.succeedWhen(() -> {
            // succeedWhen polls every tick, and this guard fails any pass that comes before the
            // halfway mark.
            helper.assertTrue(helper.getTick() > ticksPerMl / 2, "burnt out too early");
            helper.assertTrue(lamp.amount() == 0 && lamp.essence().isEmpty(),
                    "ml left " + lamp.amount());
            helper.assertFalse(lamp.isLit(), "empty lamp must go out");
        });
    }

    /**
     * Uses the "wide" template so there is room for a player 12 blocks from the lamp.
     */
    @GameTest(template = "wide", timeoutTicks = SCENT_TIMEOUT)
    public static void aromaLampScentsPlayersInRadius(GameTestHelper helper) {
        helper.setBlock(CENTER, LoungeBlocks.AROMA_LAMP.get());
        AromaLampBlockEntity lamp = (AromaLampBlockEntity) helper.getBlockEntity(CENTER);
        // Fuel and flame are set directly on the block entity, skipping the bottle and
        // flint-and-steel steps tested above.
        lamp.pour("mint", 5);
        lamp.setLit(true);

        // Relative to the lamp block's centre at (4.5, 4.5), near stands 2 blocks east and far
        // stands 12 blocks south.
        ServerPlayer near = playerInLevel(helper, CENTER.getX() + 2.5, CENTER.getZ() + 0.5);
        ServerPlayer far = playerInLevel(helper, CENTER.getX() + 0.5, CENTER.getZ() + 12.5);

        helper.succeedWhen(() -> {
            try {
                helper.assertTrue(near.hasEffect(MobEffects.DIG_SPEED), "player two blocks away should get haste from mint");
                helper.assertFalse(far.hasEffect(MobEffects.DIG_SPEED), "player twelve blocks away is out of range");
            } catch (RuntimeException e) {
                // On the timeout tick a failed check ends the test, so the fake players are
                // removed here as well.
                if (helper.getTick() >= SCENT_TIMEOUT) {
                    helper.getLevel().removePlayerImmediately(near, Entity.RemovalReason.DISCARDED);
                    helper.getLevel().removePlayerImmediately(far, Entity.RemovalReason.DISCARDED);
                }
                // Rethrowing lets succeedWhen try again on the next tick; the players are removed
                // only when no further tick will come.
                throw e;
            }
            // Reached only once both checks pass, so the fake players leave the level before the
            // test is marked passed.
            helper.getLevel().removePlayerImmediately(near, Entity.RemovalReason.DISCARDED);
            helper.getLevel().removePlayerImmediately(far, Entity.RemovalReason.DISCARDED);
        });
    }

    @GameTest(template = "abandoned_lounge")
    public static void abandonedLoungeChestHoldsPagesOneAndFiveAndTheAncientMix(GameTestHelper helper) {
        // Template-relative position of the chest inside the "abandoned_lounge" structure.
        var chestPos = new BlockPos(4, 2, 7);
        helper.assertBlockPresent(Blocks.CHEST, chestPos);
        var chest = (net.minecraft.world.level.block.entity.ChestBlockEntity) helper.getBlockEntity(chestPos);
        helper.assertTrue(WorldLootProvider.ABANDONED_LOUNGE.equals(chest.getLootTable()),
                "the lounge chest should roll " + WorldLootProvider.ABANDONED_LOUNGE.location()
                        + ", has " + chest.getLootTable());

        // Rolls the assigned loot table into the chest's slots with no player as context, so the
        // contents can be inspected.
        chest.unpackLootTable(null);
        List<ItemStack> loot = IntStream.range(0, chest.getContainerSize())
                .mapToObj(chest::getItem)
                .filter(stack -> !stack.isEmpty())
                .toList();

        // Sorting makes the check independent of slot order, and comparing against exactly [1, 5]
        // also fails on extra or repeated pages.
        List<Integer> pages = loot.stream()
                .filter(stack -> stack.is(net.norralix.quasium.smokelands.item.SmokelandsItems.LORE_PAGE))
                .map(net.norralix.quasium.smokelands.item.LorePageItem::number)
                .sorted()
                .toList();
        helper.assertTrue(pages.equals(List.of(1, 5)),
                "the lounge chest should hold diary pages 1 and 5, got " + loot);

        // getOrDefault falls back to 0, so a mix that lacks either component fails the match, just
        // as a wrong value would.
        helper.assertTrue(loot.stream().anyMatch(stack -> stack.is(net.norralix.quasium.item.ModItems.SELF_MIXED_TOBACCO.get())
                && stack.getOrDefault(net.norralix.quasium.selection.SelectionRegistry.LEAF_QUALITY.get(), 0) == 5
                && stack.getOrDefault(net.norralix.quasium.selection.SelectionRegistry.KAIF_PCT.get(), 0) == 200
                && stack.has(net.minecraft.core.component.DataComponents.ITEM_NAME)),
                "no 5-star ancient mix in " + loot);
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void abandonedLoungeStartsFromItsPoolUnderground(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        var lounge = level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.STRUCTURE)
                .getOrThrow(ABANDONED_LOUNGE);
        var generator = level.getChunkSource().getGenerator();
        // Generates a structure start at the chunk containing CENTER without placing any blocks;
        // the biome predicate accepts every biome, so biome rules cannot block the start.
        var start = lounge.generate(level.registryAccess(), generator, generator.getBiomeSource(),
                level.getChunkSource().randomState(), level.getStructureManager(), level.getSeed(),
                new net.minecraft.world.level.ChunkPos(helper.absolutePos(CENTER)), 0, level, biome -> true);

        // A valid start with exactly one piece means the pool placed only its start element and
        // attached nothing else.
        helper.assertTrue(start.isValid() && start.getPieces().size() == 1,
                "the abandoned lounge should build one piece from its pool, got " + start.getPieces());
        var piece = (net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece) start.getPieces().getFirst();
        var box = piece.getBoundingBox();
        helper.assertTrue(box.getXSpan() == 9 && box.getYSpan() == 5 && box.getZSpan() == 9,
                "the lounge should be a 9x5x9 room, got " + box);
        // Adds the piece's ground level delta to its lowest y to get the height the lounge starts
        // from, which must fall within -24..16.
        int startHeight = box.minY() + piece.getGroundLevelDelta();
        helper.assertTrue(startHeight >= -24 && startHeight <= 16,
                "the lounge should start at y -24..16, got " + startHeight);
        helper.succeed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 60)
    public static void cushionSeatsAndFreesThePlayer(GameTestHelper helper) {
        helper.setBlock(CENTER, LoungeBlocks.LOUNGE_CUSHION.get());
        Player player = handsFreePlayer(helper);
        // The mock player has nothing in hand here, which is the empty-hand case that should seat
        // it.
        helper.useBlock(CENTER, player);
        helper.assertTrue(SeatEntity.isSeated(player), "empty hand click should seat the player");
        // Saved before stopRiding, which clears the vehicle link, so the seat can still be checked
        // afterwards.
        Entity seat = player.getVehicle();
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(SeatEntity.isSeated(player) && seat.isAlive(), "seat should hold its rider");
            player.stopRiding();
            // Polls until the riderless seat removes itself, within the 60-tick timeout.
            helper.succeedWhen(() -> helper.assertTrue(seat.isRemoved(), "empty seat should disappear"));
        });
    }
}

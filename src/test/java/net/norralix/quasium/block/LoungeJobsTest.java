/*
 * Drives the lounge blocks through clicks and ticks: the cushion's seat entity and how it slows
 * kaif decay, the low table's last-in first-out store of up to four items, a bulb's light, the
 * aroma lamp's essence burn and scent range, and how a samovar on a table takes over the table's
 * clicks. Each test builds on a fresh stone spot from Kit.spot, places blocks with Kit.place and
 * mostly acts through Kit.use, so clicks go through the server's game mode as a player's would.
 */
package net.norralix.quasium.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.norralix.quasium.Kit;
import net.norralix.quasium.block.entity.AromaLampBlockEntity;
import net.norralix.quasium.block.entity.LowTableBlockEntity;
import net.norralix.quasium.entity.SeatEntity;
import net.norralix.quasium.item.EssenceBottleItem;

import org.junit.jupiter.api.Test;

class LoungeJobsTest {

    /** Job 73: an empty hand on a lounge cushion seats the player; seated kaif decays at half speed; the seat goes once they stand up. */
    @Test
    void cushionSeatsThePlayer() {
        BlockPos cushion = Kit.spot();
        Kit.place(cushion, LoungeBlocks.LOUNGE_CUSHION.get());
        ServerPlayer player = Kit.player(cushion.north());

        // ItemStack.EMPTY makes Kit.use clear the main hand, so this is the empty-hand use that
        // sits the player down.
        Kit.use(player, cushion, ItemStack.EMPTY);
        assertTrue(SeatEntity.isSeated(player), "an empty hand sits the player down");
        // The seat is kept now so it can still be checked after the player dismounts.
        Entity seat = player.getVehicle();
        assertTrue(SeatEntity.isOccupied(Kit.level(), cushion));
        // Five ticks let the seat entity tick without losing its rider or being removed.
        Kit.tick(5);
        assertTrue(SeatEntity.isSeated(player) && seat.isAlive(), "the seat holds its rider");

        // Kaif decays one point every 200 ticks standing, half as fast seated.
        ServerPlayer standing = Kit.player(cushion.east(2));
        for (ServerPlayer smoker : java.util.List.of(player, standing)) {
            // Both players start at kaif 30 with their last-decrease tick set to now, so their
            // 200-tick windows line up.
            net.norralix.quasium.data.PlayerKaifData.setKaifValue(smoker, 30);
            smoker.getPersistentData().putLong("QuasiumLastKaifDecreaseTick", Kit.level().getGameTime());
        }
        // After 200 ticks the standing player drops 30 to 29 while the seated one, decaying every
        // 400, is still at 30; after 400 it reaches 29.
        Kit.tick(200);
        assertEquals(29, net.norralix.quasium.data.PlayerKaifData.getKaifValue(standing));
        assertEquals(30, net.norralix.quasium.data.PlayerKaifData.getKaifValue(player), "seated kaif lasts longer");
        Kit.tick(200);
        assertEquals(29, net.norralix.quasium.data.PlayerKaifData.getKaifValue(player));

        // Two ticks after dismounting give the empty seat time to remove itself.
        player.stopRiding();
        Kit.tick(2);
        assertTrue(seat.isRemoved(), "an empty seat disappears");
    }

    /** Job 74: the low table takes one item a click and hands the last back first; bulbs glow. */
    @Test
    void lowTableHoldsItemsAndBulbsGlow() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, LoungeBlocks.LOW_TABLE.get());
        ServerPlayer player = Kit.player(pos.north());
        LowTableBlockEntity table = (LowTableBlockEntity) Kit.level().getBlockEntity(pos);

        // A stack of three sets down only one apple, leaving two in hand.
        Kit.use(player, pos, new ItemStack(Items.APPLE, 3));
        assertEquals(2, player.getMainHandItem().getCount(), "one apple is set down");
        Kit.use(player, pos, new ItemStack(Items.BREAD));
        // Empty-hand clicks return items newest first: the bread, then the single apple.
        Kit.use(player, pos, ItemStack.EMPTY);
        assertTrue(player.getMainHandItem().is(Items.BREAD), "the last item comes back first");
        Kit.use(player, pos, ItemStack.EMPTY);
        assertTrue(player.getMainHandItem().is(Items.APPLE) && player.getMainHandItem().getCount() == 1);
        assertTrue(table.isEmpty());

        BlockPos bulb = pos.east(2);
        Kit.place(bulb, LoungeBlocks.GLOWING_BULB_AMBER.get());
        // The amber bulb's state emits light level 12.
        assertEquals(12, Kit.level().getBlockState(bulb).getLightEmission());
    }

    /** Job 75: the aroma lamp takes an essence, lights with flint, scents nearby players and burns down. */
    @Test
    void aromaLampScentsAndBurnsDown() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, LoungeBlocks.AROMA_LAMP.get());
        ServerPlayer player = Kit.player(pos.east(2));
        AromaLampBlockEntity lamp = (AromaLampBlockEntity) Kit.level().getBlockEntity(pos);

        // A 1 ml mint bottle fills the lamp to 1 and the glass bottle is handed back.
        Kit.use(player, pos, EssenceBottleItem.of("mint", 1));
        assertEquals(1, lamp.amount());
        assertTrue(player.getMainHandItem().is(Items.GLASS_BOTTLE), "the empty bottle comes back");
        Kit.use(player, pos, new ItemStack(Items.FLINT_AND_STEEL));
        assertTrue(lamp.isLit());
        assertTrue(Kit.level().getBlockState(pos).getLightEmission() > 0, "a lit lamp glows");

        // Halfway through ticksPerMl the single ml is not yet spent and the scent has reached the
        // player two blocks away; one more full ticksPerMl uses it up.
        Kit.tick(AromaLampBlockEntity.ticksPerMl() / 2);
        assertTrue(lamp.isLit() && lamp.amount() == 1, "half way through the ml it still burns");
        assertTrue(player.hasEffect(MobEffects.DIG_SPEED), "mint gives haste within the radius");
        Kit.tick(AromaLampBlockEntity.ticksPerMl());
        assertEquals(0, lamp.amount());
        assertFalse(lamp.isLit(), "an empty lamp goes out");
    }

    /** Lounge rules: a full table refuses a fifth item, an occupied cushion seats nobody else, the lamp's scent stops short of 12 blocks, and a broken table spills its items. */
    @Test
    void loungeRules() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, LoungeBlocks.LOW_TABLE.get());
        ServerPlayer player = Kit.player(pos.north());
        // Four different items, one per click, fill the table.
        for (net.minecraft.world.item.Item item : java.util.List.of(Items.APPLE, Items.BREAD, Items.COAL, Items.STICK)) {
            Kit.use(player, pos, new ItemStack(item));
        }
        Kit.use(player, pos, new ItemStack(Items.DIAMOND));
        assertTrue(player.getMainHandItem().is(Items.DIAMOND), "a full table refuses a fifth item");
        // destroyBlock with false drops no table item, so the four item entities found are its
        // spilled contents.
        Kit.level().destroyBlock(pos, false);
        assertEquals(4, Kit.level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                new net.minecraft.world.phys.AABB(pos).inflate(2), item -> true).size(), "the broken table spills its four items");

        BlockPos cushion = pos.east(3);
        Kit.place(cushion, LoungeBlocks.LOUNGE_CUSHION.get());
        ServerPlayer first = Kit.player(cushion.north());
        ServerPlayer second = Kit.player(cushion.south());
        // The first player takes the seat; the second finds the cushion occupied and stays
        // standing.
        Kit.use(first, cushion, ItemStack.EMPTY);
        Kit.use(second, cushion, ItemStack.EMPTY);
        assertTrue(SeatEntity.isSeated(first));
        assertFalse(SeatEntity.isSeated(second), "one seat a cushion");

        BlockPos lampPos = Kit.spot();
        Kit.place(lampPos, LoungeBlocks.AROMA_LAMP.get());
        AromaLampBlockEntity lamp = (AromaLampBlockEntity) Kit.level().getBlockEntity(lampPos);
        // pour and setLit prime the lamp with 5 ml of mint directly, skipping the click path
        // checked above.
        lamp.pour("mint", 5);
        lamp.setLit(true);
        ServerPlayer near = Kit.player(lampPos.east(2));
        // 100 ticks are enough to scent the player 2 blocks east, so the one exactly 12 blocks
        // south staying unscented shows the range ends before 12.
        ServerPlayer far = Kit.player(lampPos.south(12));
        Kit.tick(100);
        assertTrue(near.hasEffect(MobEffects.DIG_SPEED));
        assertFalse(far.hasEffect(MobEffects.DIG_SPEED), "twelve blocks is out of the lamp's range");
    }

    /** Table rules: a samovar set on the table stands on its top and pushes its items off; the table then takes no items but passes water up; without the table the samovar stands on its own bottom; a pipe click passes through a table. */
    @Test
    void samovarOnTheTableAndPipeClickThrough() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, LoungeBlocks.LOW_TABLE.get());
        LowTableBlockEntity table = (LowTableBlockEntity) Kit.level().getBlockEntity(pos);
        ServerPlayer player = Kit.player(pos.north());
        Kit.use(player, pos, new ItemStack(Items.APPLE));
        // The samovar item used on the table puts the samovar in the cell above with ON_TABLE set,
        // and the apple on the table drops as an item entity.
        Kit.use(player, pos, new ItemStack(net.norralix.quasium.tea.TeaBlocks.SAMOVAR_ITEM.get()));
        net.minecraft.world.level.block.state.BlockState onTop = Kit.level().getBlockState(pos.above());
        assertTrue(onTop.is(net.norralix.quasium.tea.TeaBlocks.SAMOVAR.get()) && onTop.getValue(net.norralix.quasium.tea.SamovarBlock.ON_TABLE));
        assertTrue(table.isEmpty(), "the samovar pushes the apple off");
        assertEquals(1, Kit.level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                new net.minecraft.world.phys.AABB(pos).inflate(2), item -> item.getItem().is(Items.APPLE)).size());
        // Under a samovar the table refuses items, so the bread stays in hand.
        Kit.use(player, pos, new ItemStack(Items.BREAD));
        assertTrue(table.isEmpty() && player.getMainHandItem().is(Items.BREAD), "a table under a samovar takes nothing");
        var samovar = (net.norralix.quasium.tea.SamovarBlockEntity) Kit.level().getBlockEntity(pos.above());
        // A water bucket used on the table fills the samovar above.
        Kit.use(player, pos, new ItemStack(Items.WATER_BUCKET));
        assertTrue(samovar.water() > 0, "water poured on the table goes to the samovar");
        // Removing the table with an update makes the samovar clear ON_TABLE.
        Kit.level().setBlockAndUpdate(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
        assertFalse(Kit.level().getBlockState(pos.above()).getValue(net.norralix.quasium.tea.SamovarBlock.ON_TABLE));

        BlockPos other = pos.east(3);
        Kit.place(other, LoungeBlocks.LOW_TABLE.get());
        ItemStack pipe = new ItemStack(net.norralix.quasium.item.ModItems.HOOKAH_PIPE.get());
        // useItemOn is called on the block state itself, so the table's own answer is checked;
        // SKIP_DEFAULT_BLOCK_INTERACTION means it neither takes the pipe nor runs its empty-hand
        // use.
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, pipe);
        assertEquals(net.minecraft.world.ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION,
                Kit.level().getBlockState(other).useItemOn(pipe, Kit.level(), player, net.minecraft.world.InteractionHand.MAIN_HAND,
                        new net.minecraft.world.phys.BlockHitResult(net.minecraft.world.phys.Vec3.atCenterOf(other),
                                net.minecraft.core.Direction.UP, other, false)));
        assertTrue(((LowTableBlockEntity) Kit.level().getBlockEntity(other)).isEmpty(), "the pipe is not set down");
    }
}

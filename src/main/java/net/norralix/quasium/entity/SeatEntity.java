/*
 * Lets a player sit on a lounge cushion by riding an invisible, fixed entity. sit() spawns the
 * seat at the cushion and mounts the player. On the server, tick() removes the seat once it has no
 * rider or the block is no longer a LoungeCushionBlock, and it shows the pipe controls once per
 * seat. The static helpers answer questions for other code: whether a player is seated, seated
 * holding the pipe, or whether a cushion is taken. The seat has no synched or saved state.
 */
package net.norralix.quasium.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.block.LoungeCushionBlock;
import net.norralix.quasium.item.HookahPipeItem;

public class SeatEntity extends Entity {
    public SeatEntity(EntityType<?> type, Level level) {
        super(type, level);
        // With no physics and no gravity, the seat stays exactly where sit() put it.
        noPhysics = true;
        setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    public static boolean isSeated(Player player) {
        return player.getVehicle() instanceof SeatEntity;
    }

    /** Whether the player sits on a seat with the pipe in hand. */
    public static boolean keepsSmoker(Player player) {
        return isSeated(player) && HookahPipeItem.holdsPipe(player);
    }

    /** True when a seat or any sitting entity is within the cushion's block. */
    public static boolean isOccupied(Level level, BlockPos cushion) {
        // AABB(cushion) covers just that one block. Passing null excludes no entity, and the
        // filter also counts any entity in the SITTING pose, not only seats.
        return !level.getEntities((Entity) null, new AABB(cushion),
                entity -> entity instanceof SeatEntity || entity.getPose() == Pose.SITTING).isEmpty();
    }

    /** @return whether the player actually got seated. */
    public static boolean sit(Player player, BlockPos cushion) {
        SeatEntity seat = new SeatEntity(LoungeBlocks.SEAT.get(), player.level());
        // A cushion at y = 64 puts the seat at 64.375, and the zero attachment point below seats
        // the rider right there.
        seat.setPos(cushion.getX() + 0.5D, cushion.getY() + 0.375D, cushion.getZ() + 0.5D);
        player.level().addFreshEntity(seat);
        player.setJumping(false);
        // If mounting fails, the seat is discarded at once instead of lingering empty until tick()
        // would remove it.
        if (player.startRiding(seat)) return true;
        seat.discard();
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;
        // The seat goes away once empty or once the cushion under it is gone.
        if (!isVehicle() || !(level().getBlockState(blockPosition()).getBlock() instanceof LoungeCushionBlock)) {
            ejectPassengers();
            discard();
            return;
        }
        // Names the controls once, the first time the rider holds the pipe.
        if (!hinted && getFirstPassenger() instanceof ServerPlayer rider
                && HookahPipeItem.holdsPipe(rider)) {
            hinted = true;
            rider.displayClientMessage(
                    Component.translatable("quasium.lounge.pipe_controls",
                            Component.keybind("key.sneak"), Component.keybind("key.jump")),
                    true);
        }
    }

    private boolean hinted;

    @Override
    protected Vec3 getPassengerAttachmentPoint(
            Entity passenger, EntityDimensions dimensions, float partialTick) {
        // Zero means no extra offset above the seat's position when placing the rider.
        return Vec3.ZERO;
    }
}

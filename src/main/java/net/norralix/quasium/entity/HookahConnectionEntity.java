/*
 * Links one player to one hookah block while the player smokes through the pipe. The player UUID
 * and the block position are kept in synched entity data so clients see them, and they are
 * mirrored into plain fields that tick() reads. On the server, each tick rechecks the link and
 * discards the entity when the player, the hookah block entity, the distance or the carried pipe
 * no longer fits. Every detach calls stopPuffing first, so the block entity hears about it before
 * the entity goes. The puffing flag changes through startPuffing and stopPuffing, which notify
 * HookahBlockEntity only when the flag actually changes. Nothing is written to NBT, and on removal
 * the server sends the smoker an empty connection packet.
 */
package net.norralix.quasium.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.compat.SableCompat;
import net.norralix.quasium.item.HookahPipeItem;
import net.norralix.quasium.network.PacketSyncHookahConnection;

import org.jetbrains.annotations.Nullable;

public class HookahConnectionEntity extends Entity {
    private static final EntityDataAccessor<Optional<UUID>> ATTACHED_PLAYER_UUID =
            SynchedEntityData.defineId(HookahConnectionEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Optional<BlockPos>> HOOKAH_BLOCK_POS =
            SynchedEntityData.defineId(HookahConnectionEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
    private static final EntityDataAccessor<Boolean> IS_PUFFING =
            SynchedEntityData.defineId(HookahConnectionEntity.class, EntityDataSerializers.BOOLEAN);

    private @Nullable UUID attachedPlayerUUID;
    private @Nullable BlockPos hookahBlockPos;

    /** Max player-pipe-to-bowl distance along the pipe before it forcibly detaches. */
    public static final double PIPE_REACH = 3.5D;
    /**
     * Equals PIPE_REACH squared (3.5 × 3.5 = 12.25), so tick() can compare it with a squared
     * distance and skip the square root.
     */
    public static final double PIPE_DETACH_DISTANCE_SQ = 12.25D;

    public HookahConnectionEntity(EntityType<?> type, Level level) {
        super(type, level);
        // The hitbox is tiny, so frustum culling is turned off and rendering is left to
        // shouldRenderAtSqrDistance.
        noCulling = true;
    }

    public HookahConnectionEntity(Level level, UUID playerUUID, BlockPos hookahPos) {
        this(ModEntityTypes.HOOKAH_CONNECTION.get(), level);
        attachedPlayerUUID = playerUUID;
        hookahBlockPos = hookahPos;
        // Puts the entity at the block centre, for example hookah (10, 64, -3) gives (10.5, 64.5,
        // -2.5).
        setPos(hookahPos.getX() + 0.5D, hookahPos.getY() + 0.5D, hookahPos.getZ() + 0.5D);
        // Writing the accessors sends the player and block to tracking clients, and an absent
        // value becomes an empty Optional.
        entityData.set(ATTACHED_PLAYER_UUID, Optional.ofNullable(attachedPlayerUUID));
        entityData.set(HOOKAH_BLOCK_POS, Optional.ofNullable(hookahBlockPos));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(ATTACHED_PLAYER_UUID, Optional.empty());
        builder.define(HOOKAH_BLOCK_POS, Optional.empty());
        builder.define(IS_PUFFING, false);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (key.equals(ATTACHED_PLAYER_UUID)) {
            attachedPlayerUUID = entityData.get(ATTACHED_PLAYER_UUID).orElse(null);
        }
        if (key.equals(HOOKAH_BLOCK_POS)) {
            hookahBlockPos = entityData.get(HOOKAH_BLOCK_POS).orElse(null);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
    }

    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        // Uses the synched UUID, and getPlayerByUUID gives null when the smoker is not in this
        // level, which the instanceof check filters out.
        UUID smoker = getAttachedPlayerUUID();
        if (!level().isClientSide && smoker != null
                && level().getPlayerByUUID(smoker) instanceof ServerPlayer owner) {
            PacketDistributor.sendToPlayer(owner, new PacketSyncHookahConnection(Optional.empty()));
        }
    }

    @Override
    public void tick() {
        super.tick();

        // All checks run only on the server, and the client just renders from the synched data.
        // The order matters: the existence checks come before distance, and the distance check
        // comes before the carried check, so walking away shows the walked_away message rather
        // than let_go.
        if (!level().isClientSide) {
            if (attachedPlayerUUID == null || hookahBlockPos == null) {
                discard();
                return;
            }

            Player player = level().getPlayerByUUID(attachedPlayerUUID);
            if (player == null) {
                discard();
                return;
            }

            BlockEntity be = level().getBlockEntity(hookahBlockPos);
            if (!(be instanceof HookahBlockEntity blockEntity)) {
                discard();
                return;
            }

            // Walking away too far drops the pipe with a message.
            if (SableCompat.distanceSqr(player, Vec3.atCenterOf(hookahBlockPos)) > PIPE_DETACH_DISTANCE_SQ) {
                player.displayClientMessage(Component.translatable("quasium.message.walked_away"), true);
                stopPuffing(blockEntity, player);
                discard();
                return;
            }

            // Letting go of the pipe entirely ends the connection.
            if (!HookahPipeItem.carriesPipe(player)) {
                player.displayClientMessage(Component.translatable("quasium.message.let_go"), true);
                stopPuffing(blockEntity, player);
                discard();
                return;
            }

            // Carrying the pipe without holding it keeps the line but stops puffing.
            if (!HookahPipeItem.holdsPipe(player)) {
                stopPuffing(blockEntity, player);
            }

            // Re-pins the entity to the block centre every tick, so it never drifts from the
            // hookah.
            setPos(hookahBlockPos.getX() + 0.5D, hookahBlockPos.getY() + 0.5D, hookahBlockPos.getZ() + 0.5D);
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // 4096 is 64 squared, so the entity is drawn within 64 blocks.
        return distance < 4096.0D;
    }

    /**
     * Reads the synched data rather than the mirrored field, and returns null when no value is
     * set.
     */
    public UUID getAttachedPlayerUUID() {
        return entityData.get(ATTACHED_PLAYER_UUID).orElse(null);
    }

    public BlockPos getHookahBlockPos() {
        return entityData.get(HOOKAH_BLOCK_POS).orElse(null);
    }

    public boolean isPuffing() {
        return entityData.get(IS_PUFFING);
    }

    public void startPuffing(HookahBlockEntity blockEntity) {
        // Only the false-to-true change notifies the block entity, so repeated calls don't start
        // puffing twice.
        if (!level().isClientSide && !isPuffing()) {
            entityData.set(IS_PUFFING, true);
            blockEntity.startPuffing(this);
        }
    }

    public void stopPuffing(HookahBlockEntity blockEntity, Player player) {
        if (!level().isClientSide && isPuffing()) {
            entityData.set(IS_PUFFING, false);
            blockEntity.stopPuffing(this, player);
        }
    }

    /**
     * Unlike startPuffing and stopPuffing, this changes the flag without notifying
     * HookahBlockEntity.
     */
    public void setPuffing(boolean puffing) {
        if (!level().isClientSide) {
            entityData.set(IS_PUFFING, puffing);
        }
    }
}

/*
 * Implements a flying mob that a player tames by using a honey bottle on it: the wild wisp is
 * removed and a wisp flute is given in its place. A wisp with an owner UUID counts as tamed and
 * cannot be hurt, and on each server tick it hands itself to WispService.serve, which works with
 * the light position kept here. On removal the service is asked to darken that position. Only the
 * owner is saved, and the max health is reset from the config whenever saved data is read.
 */
package net.norralix.quasium.smokelands.mob;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.norralix.quasium.smokelands.SmokelandsConfig;
import net.norralix.quasium.smokelands.SmokelandsSounds;

import org.jetbrains.annotations.Nullable;

/**
 * A wisp of draft. Wild, it drifts; tamed with honey it hides in a wisp flute, and once released
 * it follows its player, lights its way and shows nearby quasium ore.
 */
public class DraftWisp extends PathfinderMob {

    /**
     * Set through serve or saved data, and null means wild. Only the UUID is held, so owner()
     * finds the player only while they are in this level.
     */
    private @Nullable UUID owner;
    /**
     * Last position given to light(BlockPos), which is not written to saved data.
     */
    private @Nullable BlockPos light;

    public DraftWisp(EntityType<? extends DraftWisp> type, Level level) {
        super(type, level);
        // Flying control with a turn limit of 20 that hovers in place, used together with no
        // gravity so the wisp does not fall.
        this.moveControl = new FlyingMoveControl(this, 20, true);
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Uses the config defaults, not the configured values, and readAdditionalSaveData later
        // applies the configured health.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, SmokelandsConfig.WISP_HEALTH.getDefault())
                .add(Attributes.FLYING_SPEED, SmokelandsConfig.WISP_FLYING_SPEED.getDefault())
                .add(Attributes.MOVEMENT_SPEED, 0.2);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
        // Allows flying paths to pass through water.
        navigation.setCanFloat(true);
        return navigation;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new WispFollowGoal(this));
    }

    /** Binds the wisp to the player it now follows. */
    public void serve(Player owner) {
        this.owner = owner.getUUID();
    }

    public boolean serves(Player player) {
        // False for a wild wisp and for any player other than the owner.
        return owner != null && owner.equals(player.getUUID());
    }

    public @Nullable Player owner() {
        // Null when the wisp is wild or the owner is not in this level.
        return owner == null ? null : level().getPlayerByUUID(owner);
    }

    public boolean isTamed() {
        return owner != null;
    }

    public @Nullable BlockPos light() {
        return light;
    }

    public void light(BlockPos light) {
        this.light = light;
    }

    @Override
    public void tick() {
        super.tick();
        // Serving runs only on the server, only for tamed wisps, and not once super.tick has
        // removed the wisp.
        if (isTamed() && level() instanceof ServerLevel serverLevel && !isRemoved()) {
            WispService.serve(serverLevel, this);
        }
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A tamed wisp, or any item other than a honey bottle, falls back to default handling.
        if (isTamed() || !stack.is(Items.HONEY_BOTTLE)) {
            return super.mobInteract(player, hand);
        }
        if (!level().isClientSide) {
            // Swaps the honey bottle for a glass bottle the vanilla way, which leaves a creative
            // player's stack in place.
            player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player, new ItemStack(Items.GLASS_BOTTLE)));
            ItemStack flute = new ItemStack(SmokelandsEntities.WISP_FLUTE.get());
            // When the inventory is full, the flute is dropped at the player instead.
            if (!player.getInventory().add(flute)) {
                player.drop(flute, false);
            }
            level().playSound(null, blockPosition(), SmokelandsSounds.WISP_TAME.get(), SoundSource.NEUTRAL, 1.0f, 1.0f);
            discard();
        }
        // Returns SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // A tamed wisp is immune to every damage source.
        return isTamed() || super.isInvulnerableTo(source);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        if (level() instanceof ServerLevel serverLevel) {
            // Clears the carried light on the server for any removal reason, including the discard
            // after taming.
            WispService.darken(serverLevel, light);
        }
        super.remove(reason);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing tag makes the wisp wild again.
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // Replaces the default health from createAttributes with the configured value each time
        // the wisp loads.
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(SmokelandsConfig.WISP_HEALTH.get());
    }
}

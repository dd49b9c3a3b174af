/*
 * Block entity of the pneumatic hammer, a draft consumer that strikes the anvil block entity
 * directly below it for its owning player. draftDemand asks for the configured demand only while
 * an anvil is below, the owner is online and the anvil reports READY for them. draftSupplied adds
 * each efficiency to progress and triggers one strike once progress reaches the configured ticks
 * per hit. The anvil calls back pound for sound, particles and the lowered head, and deliver for
 * any produced stack. A CRAFTED result fires the advancement trigger for the owner.
 */
package net.norralix.quasium.draft;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.norralix.quasium.Config;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.block.entity.QuasiumAnvilBlockEntity;
import net.norralix.quasium.sound.ModSoundEvents;

import org.jetbrains.annotations.Nullable;

/**
 * Strikes the anvil below on behalf of its owner, driven by draft. Supplied draft
 * accumulates as progress; each hit costs ticksPerHit of it.
 */
public class PneumaticHammerBlockEntity extends BlockEntity implements DraftNode {
    /** Ticks the head stays down after the pound: purely the animation. */
    private static final int LOWERED_TICKS = 4;

    /**
     * The owner is kept as a UUID so it survives saving. ownerOnline is an unsaved cache that
     * smith() refills.
     */
    @Nullable
    private UUID owner;
    @Nullable
    private ServerPlayer ownerOnline;
    /**
     * Progress is a float so fractional efficiencies add up. For example, 0.5 per call reaches 20
     * after 40 calls.
     */
    private float progress;

    public PneumaticHammerBlockEntity(final BlockPos position, final BlockState state) {
        super(ForgeBlocks.PNEUMATIC_HAMMER_BE.get(), position, state);
    }

    /** The smith the hammer strikes for. */
    public void setOwner(final ServerPlayer player) {
        owner = player.getUUID();
        ownerOnline = player;
        setChanged();
    }

    @Nullable
    private ServerPlayer smith() {
        // The cache is resolved again when it is empty or the player entity was removed. The
        // lookup uses the server's player list by UUID, and yields null when the owner is offline,
        // no owner is set, or the level is not a server level.
        if (ownerOnline == null || ownerOnline.isRemoved()) {
            ownerOnline = owner != null && level instanceof ServerLevel serverLevel
                    ? serverLevel.getServer().getPlayerList().getPlayer(owner) : null;
        }
        return ownerOnline;
    }

    @Nullable
    private QuasiumAnvilBlockEntity anvil() {
        // Only the block directly below counts as the anvil.
        return level != null && level.getBlockEntity(worldPosition.below()) instanceof QuasiumAnvilBlockEntity anvil
                ? anvil : null;
    }

    @Override
    public int draftDemand(final Direction side) {
        final QuasiumAnvilBlockEntity anvil = anvil();
        final ServerPlayer smith = smith();
        // No draft is requested unless a strike could land now for this smith.
        final boolean ready = anvil != null && smith != null
                && anvil.readiness(smith) == QuasiumAnvilBlockEntity.Strike.READY;
        return ready ? Config.HAMMER_DEMAND.getAsInt() : 0;
    }

    @Override
    public void draftSupplied(final Direction side, final float efficiency) {
        // Progress is added before any checks, so draft supplied while the anvil or smith is
        // missing still counts toward the next hit.
        progress += efficiency;
        setChanged();
        final int ticksPerHit = Config.HAMMER_TICKS_PER_HIT.getAsInt();
        // With 20 ticks per hit, progress at 19.5 plus an efficiency of 1 gives 20.5, which passes
        // this check.
        if (progress < ticksPerHit) {
            return;
        }
        final QuasiumAnvilBlockEntity anvil = anvil();
        final ServerPlayer smith = smith();
        if (anvil == null || smith == null) {
            return; // progress is kept until anvil and smith are available
        }
        // Only one hit's worth is subtracted, so the 0.5 in that example carries over. Each call
        // strikes at most once, however large progress has grown.
        progress -= ticksPerHit;

        if (anvil.strike(smith, this::pound, this::deliver)
                == QuasiumAnvilBlockEntity.Strike.CRAFTED) {
            SmokecraftTrigger.fire(smith, "hammer_craft");
        }
    }

    private void pound() {
        // Effects run only on a server level. The pitch varies between 0.9 and 1.1.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        serverLevel.playSound(null, worldPosition, ModSoundEvents.PNEUMATIC_HIT.get(),
                SoundSource.BLOCKS, 1f, 0.9f + serverLevel.random.nextFloat() * 0.2f);
        serverLevel.sendParticles(ParticleTypes.POOF,
                worldPosition.getX() + 0.5, worldPosition.getY() + 0.7, worldPosition.getZ() + 0.5,
                4, 0.45, 0.05, 0.45, 0.01);
        final BlockState state = getBlockState();
        // Lowering the head and scheduling the block's tick pair up: after LOWERED_TICKS the
        // block's tick sets STRIKING back to false.
        serverLevel.setBlock(worldPosition, state.setValue(PneumaticHammerBlock.STRIKING, true), Block.UPDATE_CLIENTS);
        serverLevel.scheduleTick(worldPosition, state.getBlock(), LOWERED_TICKS);
    }

    /** Puts the result into the container under the anvil, or drops what is left on top of the anvil. */
    private void deliver(final ItemStack result) {
        if (level == null) {
            return;
        }
        final BlockPos anvilPosition = worldPosition.below();
        // The container is the block two below the hammer, one under the anvil, and it is asked
        // for its handler on its top face.
        final IItemHandler container = level.getCapability(Capabilities.ItemHandler.BLOCK, anvilPosition.below(), Direction.UP);
        // The insert is real, not simulated, and returns whatever did not fit. With no container,
        // the whole stack is left over.
        final ItemStack rest = container == null ? result
                : ItemHandlerHelper.insertItemStacked(container, result, false);
        if (rest.isEmpty()) {
            return;
        }
        // Leftovers spawn just above the anvil's centre with no velocity.
        level.addFreshEntity(new ItemEntity(level,
                anvilPosition.getX() + 0.5, anvilPosition.getY() + 1.02, anvilPosition.getZ() + 0.5,
                rest, 0, 0, 0));
    }

    @Override
    protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The owner is written only when one is set, while progress is always written.
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
        tag.putFloat("Progress", progress);
    }

    @Override
    protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // ownerOnline is not restored here. smith() finds the player again from the UUID when next
        // needed.
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        progress = tag.getFloat("Progress");
    }
}

package net.norralix.quasium.mind.ghost;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.mind.MindPackets;
import net.norralix.quasium.mind.MindRegistry;

import org.jetbrains.annotations.Nullable;

/**
 * The Hookah Ghost: comes to one player at night and offers a deal. A click from that player opens
 * the offer; it leaves once answered or after {@link MindConfig#GHOST_STAY_SECONDS}. The bond to
 * its player is not saved, so a reloaded ghost leaves at once.
 */
public class HookahGhost extends PathfinderMob {

    /** The player this ghost came for; null once the bond is lost. */
    @Nullable
    private UUID visitor;

    /** Ticks spent waiting for an answer. */
    private int waited;

    public HookahGhost(EntityType<? extends HookahGhost> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    /** A new ghost bound to {@code player}; the caller places and adds it. */
    public static HookahGhost visiting(ServerPlayer player) {
        HookahGhost ghost = new HookahGhost(MindRegistry.HOOKAH_GHOST.get(), player.serverLevel());
        ghost.visitor = player.getUUID();
        return ghost;
    }

    /** Whether this ghost came for {@code player}. */
    public boolean visits(Player player) {
        return player.getUUID().equals(visitor);
    }

    /** Leaves in a puff of smoke. */
    public void vanish() {
        if (level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 1.0, getZ(), 20, 0.3, 0.6, 0.3, 0.02);
        }
        discard();
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new LookAtPlayerGoal(this, Player.class, 8.0F));
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        // Without its player, or once the wait is over, the ghost leaves.
        Player player = visitor == null ? null : level().getPlayerByUUID(visitor);
        if (player == null || ++waited > MindConfig.GHOST_STAY_SECONDS.getAsInt() * 20) {
            vanish();
        }
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!visits(player)) return InteractionResult.PASS;
        // The "ghost" cue opens the deal screen on the player's client.
        if (player instanceof ServerPlayer serverPlayer) {
            MindPackets.cue(serverPlayer, "ghost", 0);
        }
        return InteractionResult.sidedSuccess(level().isClientSide());
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }
}

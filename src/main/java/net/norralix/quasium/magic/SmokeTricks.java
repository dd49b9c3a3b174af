package net.norralix.quasium.magic;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.norralix.quasium.Config;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.entity.SmokeRingEntity;
import net.norralix.quasium.entity.SmokeTrickEntity;
import net.norralix.quasium.hookah.ExhaleSmoke;
import net.norralix.quasium.mind.MindData;
import net.norralix.quasium.mind.research.Research;
import net.norralix.quasium.sound.ModSoundEvents;

import org.jetbrains.annotations.Nullable;

/**
 * Smoke tricks performed in the world: rings and jellyfish on release, ghosts and
 * tornadoes on an exhale, with a combo counter for the timed ones.
 */
@EventBusSubscriber(modid = "quasium")
public final class SmokeTricks {
    /** Minimum puff length in ticks for any trick. */
    private static final int MIN_PUFF_TICKS = 20;
    /** Pitch at or past which the look counts as down: jellyfish, not ring. */
    private static final float DOWN_PITCH = 45;
    /** Without a table, an exhale only leaves a ghost when the look is at or above this pitch. */
    private static final float UP_PITCH = -45;
    /** Horizontal slack in blocks beyond the reach for the table's top. */
    private static final double TABLE_SLACK = 0.5;

    /** The world tricks. */
    public enum Trick {
        RING(true),
        GHOST(false),
        JELLYFISH(true),
        TORNADO(false);

        /** Whether the trick counts toward the combo. */
        private final boolean timed;

        Trick(boolean timed) {
            this.timed = timed;
        }

        /** The lowercase name of the trick. */
        public String key() {
            return name().toLowerCase(Locale.ROOT);
        }

        /** The id used for the {@code MindData} flag and the advancement trigger. */
        public String id() {
            return "trick_" + key();
        }
    }

    /** The five-ring combo advancement; having it also counts as having performed the ring. */
    private static final ResourceLocation TRICKSTER = ResourceLocation.fromNamespaceAndPath("quasium", "smokecraft/ring_combo_5");

    /** Per-player trick state, kept in memory only. */
    private static final Map<UUID, State> STATES = new HashMap<>();

    private static final class State {
        int combo;
        long lastAt = Long.MIN_VALUE;
        /** The game tick of the last exhale that made a trick. */
        long heldAt = Long.MIN_VALUE;
        /** The ghost left by the last exhale; inhaled on the next puff. */
        @Nullable SmokeTrickEntity ghost;
    }

    private SmokeTricks() {
    }

    private static State state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.getUUID(), id -> new State());
    }

    /** A world trick on release: a ring, or the jellyfish on a looked-down release. */
    static void ring(ServerPlayer player, SmokeSource source, int offsetMs, int puffTicks) {
        // The hint names the first check that failed: a short puff, then a puff off its peak,
        // otherwise an offset too late. The offset may be at most half the ring window, so a 200
        // ms window accepts up to 100 ms.
        if (puffTicks < MIN_PUFF_TICKS || !source.atPeak() || offsetMs > Config.RING_WINDOW_MS.getAsInt() / 2) {
            hint(player, Component.translatable(puffTicks < MIN_PUFF_TICKS
                    ? "quasium.ring.no_smoke" : source.atPeak() ? "quasium.ring.broken" : "quasium.ring.not_peak"));
            return;
        }
        boolean perfect = offsetMs <= Config.RING_PERFECT_MS.getAsInt();
        // Minecraft pitch grows downward, so 45 or more means looking down and the release makes a
        // jellyfish instead of a ring.
        boolean down = player.getXRot() >= DOWN_PITCH;
        player.level().addFreshEntity(down
                ? SmokeTrickEntity.jellyfish(player, perfect)
                : SmokeRingEntity.trick(player, perfect));
        player.level().playSound(null, player.blockPosition(),
                (perfect ? ModSoundEvents.RING_PERFECT : ModSoundEvents.RING_RELEASE).get(),
                SoundSource.PLAYERS, 0.8F, 1.0F);
        performed(player, down ? Trick.JELLYFISH : Trick.RING);
    }

    /** A world trick on an exhale: a ghost on an upward look, or a tornado over a looked-at table. */
    static void exhale(ServerPlayer player, SmokeSource source, int puffTicks) {
        // Only when the bowl matches none of the player's known spells.
        if (puffTicks < MIN_PUFF_TICKS || !source.atPeak()
                || Spells.forBowl(source.smokeBowl(), Research.knownSpells(player)) != null) {
            return;
        }
        Vec3 table = tableInSight(player);
        // Without a table, only an upward look makes a ghost.
        if (table == null && player.getXRot() > UP_PITCH) {
            return;
        }
        State state = state(player);
        // Marks this tick for holdsExhale.
        state.heldAt = player.level().getGameTime();
        // The color of the row burning now.
        int color = ExhaleSmoke.color(player, source.burningRow());
        if (table != null) {
            player.level().addFreshEntity(SmokeTrickEntity.tornado(player, table, color));
            player.level().playSound(null, table.x, table.y, table.z,
                    SoundEvents.BREEZE_WHIRL, SoundSource.PLAYERS, 0.6F, 1.3F);
            performed(player, Trick.TORNADO);
            return;
        }
        // A player keeps one ghost at a time, and the older one is removed before it is replaced.
        if (state.ghost != null) {
            state.ghost.discard();
        }
        state.ghost = SmokeTrickEntity.ghost(player, color);
        // The ghost is not counted as performed here; it counts only when the next puff inhales
        // it.
        player.level().addFreshEntity(state.ghost);
    }

    /** The next puff inhales the ghost left by the last exhale, if it is still alive. */
    static void puffStarted(ServerPlayer player) {
        // Uses get rather than state() so a puff creates no state for a player who has never made
        // a trick.
        State state = STATES.get(player.getUUID());
        if (state == null || state.ghost == null) {
            return;
        }
        SmokeTrickEntity ghost = state.ghost;
        // The reference is cleared before the alive check, so a dead ghost is dropped and no ghost
        // is inhaled twice.
        state.ghost = null;
        if (!ghost.isAlive()) {
            return;
        }
        ghost.inhale(player);
        player.level().playSound(null, player.blockPosition(), SoundEvents.BREEZE_INHALE,
                SoundSource.PLAYERS, 0.5F, 1.4F);
        performed(player, Trick.GHOST);
    }

    /**
     * Whether an exhale trick was made at the current game tick.
     */
    public static boolean holdsExhale(ServerPlayer player) {
        State state = STATES.get(player.getUUID());
        return state != null && state.heldAt == player.level().getGameTime();
    }

    /**
     * Drops the combo, the exhale tick and the ghost reference together. The ghost entity itself
     * is left as it is.
     */
    static void forget(UUID playerId) {
        STATES.remove(playerId);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            carryOverRing(player);
        }
    }

    /**
     * Grants the ring trick to a player who already has the five-ring combo advancement
     * but not yet the ring flag.
     */
    public static void carryOverRing(ServerPlayer player) {
        // Nothing happens if the advancement is absent from the loaded data or the flag is already
        // set, so the trigger fires once per player.
        AdvancementHolder trickster = player.server.getAdvancements().get(TRICKSTER);
        if (trickster == null || MindData.flag(player, Trick.RING.id())) {
            return;
        }
        if (player.getAdvancements().getOrStartProgress(trickster).isDone()) {
            MindData.raise(player, Trick.RING.id());
            SmokecraftTrigger.fire(player, Trick.RING.id());
        }
    }

    /** Records a performed trick, fires its trigger and, for timed tricks, counts the combo. */
    private static void performed(ServerPlayer player, Trick trick) {
        MindData.raise(player, trick.id());
        SmokecraftTrigger.fire(player, trick.id());
        if (trick.timed) {
            combo(player);
        }
    }

    /** Timed tricks within the combo window: kaif from three, insight at three, a hint from two, the trigger from five. */
    private static void combo(ServerPlayer player) {
        State state = state(player);
        long now = player.level().getGameTime();
        // The window is in seconds, times 20 ticks. With 3 s, a trick 50 ticks after the last adds
        // one and a trick 120 ticks after resets to 1. On the first trick, subtracting
        // Long.MIN_VALUE overflows negative and passes, but the combo still goes from 0 to 1.
        state.combo = now - state.lastAt <= Config.RING_COMBO_WINDOW_SEC.getAsInt() * 20L ? state.combo + 1 : 1;
        state.lastAt = now;

        // Kaif is paid on every trick from the third on, insight only on the third. The trigger
        // fires again on every trick from the fifth.
        if (state.combo >= 3) {
            PlayerKaifData.addKaif(player, Config.RING_COMBO_KAIF.getAsInt());
        }
        if (state.combo == 3) {
            PlayerMagicData.addInsight(player, Config.RING_COMBO_INSIGHT.getAsInt());
        }
        if (state.combo >= 2) {
            hint(player, Component.translatable("quasium.ring.combo", state.combo));
        }
        if (state.combo >= 5) {
            SmokecraftTrigger.fire(player, "ring_combo_5");
        }
    }

    /** The top of the low table the player is looking at, if within reach plus slack. */
    @Nullable
    private static Vec3 tableInSight(ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        double reach = Config.TRICK_TABLE_REACH.getAsInt();
        BlockHitResult hit = player.level().clip(new ClipContext(eye,
                eye.add(player.getLookAngle().scale(reach + 2)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (hit.getType() != HitResult.Type.BLOCK
                || !player.level().getBlockState(hit.getBlockPos()).is(LoungeBlocks.LOW_TABLE.get())) {
            return null;
        }
        Vec3 top = Vec3.atBottomCenterOf(hit.getBlockPos()).add(0, 0.5625, 0);
        // Measured horizontally from the feet, not the eye. With reach 3 the table top counts up
        // to 3.5 blocks away.
        return top.subtract(player.position()).horizontalDistance() <= reach + TABLE_SLACK ? top : null;
    }

    private static void hint(ServerPlayer player, Component message) {
        // true shows the message above the hotbar instead of in chat.
        player.displayClientMessage(message, true);
    }
}

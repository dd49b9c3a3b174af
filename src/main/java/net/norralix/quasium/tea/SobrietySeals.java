package net.norralix.quasium.tea;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.norralix.quasium.api.KaifChangeEvent;
import net.norralix.quasium.api.SmokeCastEvent;
import net.norralix.quasium.api.TobaccoConsumptionEvent;
import net.norralix.quasium.ecology.EcologyConfig;

/**
 * Runtime index of live seals, per dimension, and the event gates that
 * apply inside their fields.
 */
@EventBusSubscriber(modid = "quasium")
public final class SobrietySeals {

    /**
     * Seals are keyed by dimension, so a seal never covers players in another dimension. Emptied
     * sets stay in the map.
     */
    private static final Map<ResourceKey<Level>, Set<BlockPos>> SEALS = new HashMap<>();

    private SobrietySeals() {
    }

    static void add(Level level, BlockPos pos) {
        // immutable() stores a copy, so a mutable cursor passed in cannot later change the entry.
        SEALS.computeIfAbsent(level.dimension(), dim -> new HashSet<>()).add(pos.immutable());
    }

    static void remove(Level level, BlockPos pos) {
        // Removing from an unknown dimension, or a position that isn't there, does nothing.
        Set<BlockPos> seals = SEALS.get(level.dimension());
        if (seals != null) {
            seals.remove(pos);
        }
    }

    /** Is the player inside any seal's field, right now? Always false on the client. */
    public static boolean covers(Player player) {
        if (player.level().isClientSide) {
            return false;
        }
        Set<BlockPos> seals = SEALS.get(player.level().dimension());
        if (seals == null || seals.isEmpty()) {
            return false;
        }
        // Compared squared against distance from the seal's block centre to the player's position.
        // With radius 8, players within 64 squared blocks are covered.
        double radius = EcologyConfig.SEAL_RADIUS.getAsInt();
        Vec3 at = player.position();
        for (BlockPos seal : seals) {
            if (Vec3.atCenterOf(seal).distanceToSqr(at) <= radius * radius) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refuses smoke casts inside a seal's field unless the config allows
     * casts there.
     */
    @SubscribeEvent
    public static void onCast(SmokeCastEvent event) {
        // Config is checked first so the seal scan is skipped when casts are allowed.
        if (!EcologyConfig.SEAL_ALLOWS_CASTS.getAsBoolean() && covers(event.player())) {
            event.refuse(Component.translatable("quasium.seal.no_casts"));
        }
    }

    /** Kaif changes inside a seal's field are cancelled. */
    @SubscribeEvent
    public static void onKaifChange(KaifChangeEvent event) {
        if (covers(event.player())) {
            event.setCanceled(true);
        }
    }

    /** Tobacco consumption inside a seal's field is cancelled. */
    @SubscribeEvent
    public static void onTobacco(TobaccoConsumptionEvent event) {
        if (covers(event.player())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Only server levels are indexed. Unloading drops that dimension's seals, so they must be
        // re-added when it loads again.
        if (event.getLevel() instanceof Level level && !level.isClientSide) {
            SEALS.remove(level.dimension());
        }
    }

    /**
     * Clears the index so one server session's seals don't carry over
     * into the next.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        SEALS.clear();
    }
}

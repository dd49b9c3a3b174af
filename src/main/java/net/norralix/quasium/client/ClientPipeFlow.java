/*
 * Keeps a map from pipe position to its latest flow colour, load and expiry tick, which update()
 * refreshes and the client tick handler reads. Each tick the handler drops expired entries and
 * spawns tinted smoke at pipes within 32 blocks, with a chance that grows with load. Once a second
 * it also plays one hiss at the nearest pipe within 12 blocks. The map is emptied on logout.
 */
package net.norralix.quasium.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.norralix.quasium.particle.ModParticles;
import net.norralix.quasium.sound.ModSoundEvents;

/**
 * Draws the active flow on the hookah pipes: a note smoke trickle on each pipe
 * plus a faint hiss from the nearest one, for a short time after each update.
 */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class ClientPipeFlow {

    /**
     * An entry lives 30 ticks past its last update, about 1.5 seconds at 20 ticks per second, so
     * the flow fades unless draws keep arriving.
     */
    private static final int FLOW_TTL_TICKS = 30;
    /**
     * Distances are compared squared to avoid square roots, so 32 blocks becomes 1024.
     */
    private static final double VIEW_DISTANCE_SQR = 32.0 * 32.0;
    private static final double HISS_DISTANCE_SQR = 12.0 * 12.0;

    private record Flow(int color, float load, long until) {
    }

    private static final Map<BlockPos, Flow> FLOWS = new HashMap<>();

    private ClientPipeFlow() {
    }

    /** A draw went through these pipes -- refresh their flow. */
    public static void update(List<BlockPos> pipes, int color, float load) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        // A repeated update overwrites the same key and pushes its expiry forward.
        long until = minecraft.level.getGameTime() + FLOW_TTL_TICKS;
        for (BlockPos pipe : pipes) {
            FLOWS.put(pipe, new Flow(color, load, until));
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null || minecraft.isPaused() || FLOWS.isEmpty()) {
            return;
        }
        long now = minecraft.level.getGameTime();
        RandomSource random = minecraft.level.random;
        // Keyed to world game time, so the hiss runs on ticks divisible by 20, once a second.
        if (now % 20 == 0) {
            hiss(minecraft);
        }
        Iterator<Map.Entry<BlockPos, Flow>> iterator = FLOWS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, Flow> entry = iterator.next();
            Flow flow = entry.getValue();
            // An entry whose until equals now still draws this tick and is removed on the next
            // one.
            if (flow.until() < now) {
                iterator.remove();
                continue;
            }
            BlockPos pipe = entry.getKey();
            if (minecraft.player.distanceToSqr(pipe.getCenter()) > VIEW_DISTANCE_SQR
                    || random.nextFloat() > flow.load() * 0.5f) {
                continue;
            }
            // Particles start in the central 0.2-block cube of the pipe and move only
            // horizontally, by at most 0.01 per axis.
            minecraft.level.addParticle(
                    ModParticles.noteSmoke(flow.color()),
                    pipe.getX() + 0.4 + random.nextDouble() * 0.2,
                    pipe.getY() + 0.4 + random.nextDouble() * 0.2,
                    pipe.getZ() + 0.4 + random.nextDouble() * 0.2,
                    (random.nextDouble() - 0.5) * 0.02,
                    0,
                    (random.nextDouble() - 0.5) * 0.02);
        }
    }

    private static void hiss(Minecraft minecraft) {
        // One hiss from the nearest streaming pipe keeps overlapping copies down.
        BlockPos nearest = null;
        // Starting best at the 12-block limit means only closer pipes qualify; if none do, nothing
        // plays.
        double best = HISS_DISTANCE_SQR;
        for (BlockPos pipe : FLOWS.keySet()) {
            double distance = minecraft.player.distanceToSqr(pipe.getCenter());
            if (distance < best) {
                best = distance;
                nearest = pipe;
            }
        }
        if (nearest == null) {
            return;
        }
        // Volume runs from 0.12 at zero load to 0.42 at load 1.0.
        float volume = 0.12f + 0.3f * FLOWS.get(nearest).load();
        minecraft.level.playLocalSound(nearest, ModSoundEvents.PIPE_FLOW.get(),
                SoundSource.BLOCKS, volume, 1f, false);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        FLOWS.clear();
    }
}

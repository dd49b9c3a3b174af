/*
 * When the LoFi disc sound starts, four stem sounds are layered at the disc's position. They start
 * together only after all have decoded, and each then follows its layer's volume and stops once
 * the disc sound stops. DISCS holds the disc instances still playing; it is pruned each tick,
 * cleared on logout and searched for the nearest disc by audible and by the record scratch. LAYERS
 * is ticked each unpaused tick with the current zone tier and is shared by every disc, so all
 * stems of every disc follow the same volumes.
 */
package net.norralix.quasium.client;

import com.mojang.blaze3d.audio.SoundBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundSourceEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.norralix.quasium.mixin.ChannelAccessor;
import net.norralix.quasium.mixin.SoundEngineAccessor;
import net.norralix.quasium.mixin.SoundManagerAccessor;
import net.norralix.quasium.sound.ModSoundEvents;

@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class LofiDisc {

    /**
     * Stems never fall below this volume, even when their layer is fully faded out.
     */
    static final float SILENT = 0.0001F;

    /**
     * Compared in squared form, 4096, against squared distances.
     */
    private static final double HEARING_BLOCKS = 64.0;

    /**
     * List order is the stem number LofiLayers uses: keys at 0 up to lead at 3.
     */
    private static final List<DeferredHolder<SoundEvent, SoundEvent>> STEMS =
            List.of(ModSoundEvents.LOFI_KEYS, ModSoundEvents.LOFI_BASS, ModSoundEvents.LOFI_DRUMS,
                    ModSoundEvents.LOFI_LEAD);

    private static final LofiLayers LAYERS = new LofiLayers();
    private static final List<SoundInstance> DISCS = new ArrayList<>();

    private LofiDisc() {}

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance disc = event.getSound();
        if (disc == null || !disc.getLocation().equals(ModSoundEvents.MUSIC_DISC_LOFI_KAIF_BEATS.getId())) {
            return;
        }
        // The disc is recorded before decoding starts, so the later check can tell whether the
        // tick prune dropped it in the meantime.
        DISCS.add(disc);

        Minecraft mc = Minecraft.getInstance();
        SoundManager soundManager = mc.getSoundManager();

        // One sync per disc, sized to the stem count and shared by its four stems.
        StemSync sync = new StemSync(STEMS.size());
        List<Stem> stems = new ArrayList<>();
        // Runs from 0 to LofiLayers.LEAD, which is four stems, one per entry in STEMS.
        for (int i = 0; i <= LofiLayers.LEAD; i++) {
            stems.add(new Stem(STEMS.get(i).get(), i, disc, sync));
        }

        // Start them together once they've all decoded.
        CompletableFuture.allOf(stems.stream().map(stem -> decoded(stem, soundManager))
                        .toArray(CompletableFuture[]::new))
                .whenCompleteAsync((buffers, failure) -> {
                    // The disc may have been stopped while we waited.
                    if (DISCS.contains(disc)) {
                        // The completion runs on Minecraft's executor, the client thread, where
                        // the stems are started one after another.
                        stems.forEach(soundManager::play);
                    }
                }, mc);
    }

    /** Hands a stem's source to its sync once the stem starts playing. */
    @SubscribeEvent
    public static void onStemStarted(PlaySoundSourceEvent event) {
        // Only this class's own Stem sounds are handled; each hands its stem index and OpenAL
        // source to its disc's sync.
        if (event.getSound() instanceof Stem stem) {
            stem.sync.started(stem.stem, ((ChannelAccessor) event.getChannel()).quasium$source());
        }
    }

    private static CompletableFuture<SoundBuffer> decoded(Stem stem, SoundManager soundManager) {
        // resolve must run first, because getSound holds the resolved sound only after resolve.
        SoundEngine engine = ((SoundManagerAccessor) soundManager).quasium$soundEngine();
        stem.resolve(soundManager);
        return ((SoundEngineAccessor) engine).quasium$soundBuffers().getCompleteBuffer(stem.getSound().getPath());
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.isPaused()) {
            return;
        }
        // Stopped discs are dropped here, which is what makes the pending-start check in
        // onPlaySound fail.
        DISCS.removeIf(disc -> !mc.getSoundManager().isActive(disc));

        // A true shouldScratch means the lead layer's hold ran out on this tick.
        LAYERS.tick(ClientZoneData.tier());
        if (LAYERS.shouldScratch()) {
            scratch(mc);
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing both stops a disc or layer state from carrying over into the next world.
        DISCS.clear();
        LAYERS.reset();
    }

    /** Whether a LoFi disc is playing within hearing range of the camera. */
    public static boolean audible() {
        return nearest(Minecraft.getInstance().gameRenderer.getMainCamera().getPosition()) != null;
    }

    private static SoundInstance nearest(Vec3 listener) {
        SoundInstance nearest = null;
        // Starting at the squared range keeps farther discs out; with <, ties go to the later disc
        // in the list.
        double best = HEARING_BLOCKS * HEARING_BLOCKS;
        for (SoundInstance disc : DISCS) {
            double distance = listener.distanceToSqr(disc.getX(), disc.getY(), disc.getZ());
            if (distance <= best) {
                best = distance;
                nearest = disc;
            }
        }
        return nearest;
    }

    private static void scratch(Minecraft mc) {
        SoundInstance disc = nearest(mc.gameRenderer.getMainCamera().getPosition());
        if (disc == null) {
            return;
        }
        // The scratch plays at the nearest disc's position, at full volume and pitch, in the
        // record category.
        mc.getSoundManager().play(new SimpleSoundInstance(ModSoundEvents.RECORD_SCRATCH.get(),
                SoundSource.RECORDS, 1.0F, 1.0F, SoundInstance.createUnseededRandom(),
                disc.getX(), disc.getY(), disc.getZ()));
    }

    /**
     * One stem of the LoFi disc, placed at the disc, following its layer's volume
     * until the disc stops.
     */
    private static final class Stem extends AbstractTickableSoundInstance {

        /**
         * Index into LAYERS choosing which layer's volume this stem follows.
         */
        private final int stem;
        private final SoundInstance disc;
        private final StemSync sync;

        private Stem(SoundEvent sound, int stem, SoundInstance disc, StemSync sync) {
            super(sound, SoundSource.RECORDS, SoundInstance.createUnseededRandom());
            this.stem = stem;
            this.disc = disc;
            this.sync = sync;
            // Copying the disc's position and its relative flag places the stem where the disc
            // sounds.
            this.x = disc.getX();
            this.y = disc.getY();
            this.z = disc.getZ();
            this.relative = disc.isRelative();
            // Set here so playback begins at the current layer volume rather than at a default.
            this.volume = layerVolume();
        }

        @Override
        public void tick() {
            // The disc ends, we end.
            if (!Minecraft.getInstance().getSoundManager().isActive(disc)) {
                stop();
                return;
            }
            volume = layerVolume();
        }

        private float layerVolume() {
            // For example, fade 20 of 40 gives 0.25, while fade 0 gives SILENT instead of zero.
            return Math.max(SILENT, LAYERS.volume(stem));
        }
    }
}

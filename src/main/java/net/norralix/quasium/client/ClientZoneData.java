/*
 * Mirrors the local Zone tier and color on the client and reacts to each change passed to update.
 * Moving between tier 0 and any positive tier plays the enter or exit sound. Any rise in tier
 * shows an overlay message tinted by the Zone color. Reaching NIRVANA starts a looping drone. The
 * drone reads the same static tier every tick and stops itself once it falls below NIRVANA, so a
 * lower update or reset silences it on its next tick.
 */
package net.norralix.quasium.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.norralix.quasium.sound.ModSoundEvents;

/** Client mirror of the local Zone; a drone loops while Nirvana is held. */
@OnlyIn(Dist.CLIENT)
public final class ClientZoneData {

    /**
     * Tier at which the drone plays. Update starts one only on an upward crossing: 2 to 3 starts a
     * drone, 3 to 4 does not.
     */
    public static final int NIRVANA = 3;
    /** Drone level and the per-tick step it fades by toward its target. */
    private static final float DRONE_VOLUME = 0.2F;
    private static final float DRONE_FADE = 0.01F;

    private static int tier;
    private static int color;

    private ClientZoneData() {}

    public static int tier() {
        return tier;
    }

    public static int color() {
        return color;
    }

    public static void update(int newTier, int newColor) {
        // The previous tier is kept before it is overwritten, because every transition check below
        // compares it with the new one.
        int oldTier = tier;
        tier = newTier;
        color = newColor;
        Minecraft minecraft = Minecraft.getInstance();
        if (oldTier == 0 && newTier > 0) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(ModSoundEvents.ZONE_ENTER.get(), 1.0F, 0.6F));
        } else if (oldTier > 0 && newTier == 0) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(ModSoundEvents.ZONE_EXIT.get(), 1.0F, 0.6F));
        }
        // Only a rise shows the message, and only once a player exists: 1 to 2 shows the tier 2
        // name, 2 to 1 shows nothing. A color of 0 falls back to light grey.
        if (newTier > oldTier && minecraft.player != null) {
            minecraft.gui.setOverlayMessage(Component.translatable(
                    "quasium.zone.entered", Component.translatable("quasium.zone.tier." + newTier))
                    .withColor(newColor == 0 ? 0xE0E0E0 : newColor), false);
        }
        if (oldTier < NIRVANA && newTier >= NIRVANA) {
            // A new instance is played on each crossing. Its own tick decides when it ends.
            minecraft.getSoundManager().play(new NirvanaDrone());
        }
    }

    /** Clears the mirrored Zone state. */
    public static void reset() {
        tier = 0;
        color = 0;
    }

    private static final class NirvanaDrone extends AbstractTickableSoundInstance {

        private NirvanaDrone() {
            super(ModSoundEvents.ZONE_DRONE.get(), SoundSource.AMBIENT,
                    SoundInstance.createUnseededRandom());
            // Looping with no delay keeps the drone going until tick calls stop.
            looping = true;
            delay = 0;
            // Starts at its target level, so it does not fade in from silence.
            volume = target();
            // Positioned relative to the listener, so it plays at the listener.
            relative = true;
        }

        @Override
        public void tick() {
            // Reads the tier shared with update and reset, so leaving Nirvana ends the sound
            // within one tick.
            if (tier < NIRVANA) {
                stop();
                return;
            }
            // The volume moves at most DRONE_FADE per tick toward the target. Ducking from 0.2 to
            // 0.0001 takes 20 ticks, and recovering takes the same.
            volume = Mth.approach(volume, target(), DRONE_FADE);
        }

        private static float target() {
            // Ducked to a near-silent level while a lofi disc is audible.
            return LofiDisc.audible() ? 0.0001F : DRONE_VOLUME;
        }
    }
}

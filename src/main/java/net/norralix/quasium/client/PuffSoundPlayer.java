/*
 * Keeps a handle to the puff sound instance it last started, so stop() ends exactly that instance.
 * Because start() stops the previous one first, at most one puff plays through this class at a
 * time.
 */
package net.norralix.quasium.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.EntityBoundSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.norralix.quasium.sound.ModSoundEvents;

import org.jetbrains.annotations.Nullable;

/**
 * Plays the full puff as an entity-bound instance of its own, so the one we stop is the one
 * we started.
 */
@OnlyIn(Dist.CLIENT)
public final class PuffSoundPlayer {
    /**
     * This field is null when nothing has been started or after stop().
     */
    @Nullable
    private static SoundInstance current;

    private PuffSoundPlayer() {}

    public static void start(Player player) {
        // Stopping first keeps the earlier instance from playing on with no handle left to end it.
        stop();
        current = new EntityBoundSoundInstance(ModSoundEvents.HOOKAH_PUFF_FULL.get(),
                SoundSource.PLAYERS, 0.55F, 1.0F, player, player.getRandom().nextLong());
        Minecraft.getInstance().getSoundManager().play(current);
    }

    public static void stop() {
        if (current == null) {
            return;
        }
        Minecraft.getInstance().getSoundManager().stop(current);
        // Clearing the handle makes a repeated stop() do nothing.
        current = null;
    }
}

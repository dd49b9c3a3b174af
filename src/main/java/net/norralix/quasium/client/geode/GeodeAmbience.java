/*
 * Adds client-side ambience to a geode block once the kaif value reaches the reveal threshold, and
 * does nothing before that. Each animate call may spawn one dust particle just outside a random
 * face that is not covered by a solid block. It may also play a hum when the player is within the
 * configured radius. The hum is rate-limited by a single static timestamp, so every geode the
 * client animates shares one 40-tick cooldown rather than each geode keeping its own.
 */
package net.norralix.quasium.client.geode;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.norralix.quasium.client.ClientKaifData;
import net.norralix.quasium.progression.ConfigArgs;
import net.norralix.quasium.selection.SelectionConfig;
import net.norralix.quasium.selection.geode.GeodeReveal;
import net.norralix.quasium.sound.ModSoundEvents;

import org.joml.Vector3f;

/** Client-side shimmer and hum for a geode once its kaif threshold is reached. */
public final class GeodeAmbience {
    /**
     * Minimum gap in game ticks between two hums, counted across all geodes because lastHum is
     * static.
     */
    private static final int HUM_INTERVAL_TICKS = 40;
    /**
     * Offset from the block centre along the chosen face's axis: 0.5 + 0.5625 = 1.0625 for a
     * positive face and 0.5 - 0.5625 = -0.0625 for a negative one, one sixteenth of a block
     * outside the face.
     */
    private static final double FACE_OFFSET = 0.5625;
    private static final DustParticleOptions SHIMMER =
            new DustParticleOptions(new Vector3f(0.72F, 0.42F, 1.0F), 0.8F);
    /**
     * Starting at -40 lets the very first check pass even at game time 0, since |0 - (-40)| = 40
     * is not below the interval.
     */
    private static long lastHum = -HUM_INTERVAL_TICKS;

    private GeodeAmbience() {}

    /** Plays the ambient effects; a no-op until the geode is revealed. */
    public static void animate(Level level, BlockPos pos, RandomSource random) {
        if (!GeodeReveal.revealed(ClientKaifData.getKaifValue())) return;
        shimmer(level, pos, random);
        hum(level, pos, random);
    }

    private static void shimmer(Level level, BlockPos pos, RandomSource random) {
        Direction face = Direction.getRandom(random);
        BlockPos neighbour = pos.relative(face);
        // A face against a solid-rendering neighbour gets no particle, because it would spawn
        // inside that block.
        if (level.getBlockState(neighbour).isSolidRender(level, neighbour)) return;
        level.addParticle(SHIMMER, pos.getX() + along(face, Direction.Axis.X, random),
                pos.getY() + along(face, Direction.Axis.Y, random),
                pos.getZ() + along(face, Direction.Axis.Z, random), 0.0, 0.0, 0.0);
    }

    /**
     * On the face's own axis the coordinate is fixed just outside the face, and on the other two
     * axes it is random in [0, 1). For example, UP gives y = 1.0625 with random x and z.
     */
    private static double along(Direction face, Direction.Axis axis, RandomSource random) {
        return face.getAxis() == axis
                ? 0.5 + FACE_OFFSET * face.getAxisDirection().getStep()
                : random.nextFloat();
    }

    private static void hum(Level level, BlockPos pos, RandomSource random) {
        Player player = Minecraft.getInstance().player;
        long now = level.getGameTime();
        // Math.abs also lets the hum play when lastHum lies far ahead of the current game time,
        // such as after switching to a level with a lower clock.
        if (player == null || Math.abs(now - lastHum) < HUM_INTERVAL_TICKS) return;
        if (!pos.closerToCenterThan(player.position(),
                ConfigArgs.synced(SelectionConfig.GEODE_HUM_RADIUS))) return;
        // The timestamp only moves when a hum actually plays, so a geode out of range does not use
        // up the cooldown.
        lastHum = now;
        level.playLocalSound(pos, ModSoundEvents.GEODE_HUM.get(),
                SoundSource.BLOCKS, 0.7F, 0.9F + random.nextFloat() * 0.2F, false);
    }
}

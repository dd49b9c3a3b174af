package net.norralix.quasium.ecology;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;

/**
 * Takes smog out of the 3x3 chunks around a cleanser: ventilation, a tea party or a lamp burning
 * lavender.
 */
public final class SmogCleansing {

    private static final int TICKS_PER_MINUTE = 1200;

    private SmogCleansing() {
    }

    /**
     * Lowers the smog level of each loaded chunk around pos by up to {@code levels}. Returns the
     * levels removed in all; players in the cleansed area earn smog_cleansed when it is above 0.
     */
    public static int cleanse(ServerLevel level, BlockPos pos, int levels) {
        int[] removed = {0};
        SmokeDensity.forChunksAround(level, pos, 1, chunk -> {
            ChunkSmog smog = SmokeDensity.smog(chunk);
            int taken = Math.min(levels, smog.level());
            if (taken > 0) {
                SmokeDensity.setSmog(chunk, smog.withLevel(smog.level() - taken));
                removed[0] += taken;
            }
        });
        if (removed[0] > 0) {
            level.playSound(null, pos, EcologyRegistry.SMOG_CLEANSE.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
            ChunkPos center = new ChunkPos(pos);
            AABB area = new AABB(center.getMinBlockX() - 16, level.getMinBuildHeight(), center.getMinBlockZ() - 16,
                    center.getMaxBlockX() + 17, level.getMaxBuildHeight(), center.getMaxBlockZ() + 17);
            for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, area)) {
                SmokecraftTrigger.fire(player, "smog_cleansed");
            }
        }
        return removed[0];
    }

    /** Called every tick a lamp burns lavender: thins the air each minute and lifts smog every few minutes. */
    public static void lavender(ServerLevel level, BlockPos pos, long gameTime) {
        if (gameTime % TICKS_PER_MINUTE != 0) {
            return;
        }
        int density = EcologyConfig.LAVENDER_DENSITY_PER_MINUTE.getAsInt();
        if (density > 0) {
            SmokeDensity.addAround(level, pos, 1, -density);
        }
        if (gameTime % ((long) EcologyConfig.LAVENDER_SMOG_MINUTES.getAsInt() * TICKS_PER_MINUTE) == 0) {
            cleanse(level, pos, 1);
        }
    }
}

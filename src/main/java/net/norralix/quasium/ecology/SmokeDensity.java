/*
 * Stores two per-chunk values as NeoForge data attachments: an integer smoke density defaulting to
 * 0, and a ChunkSmog defaulting to CLEAR. Both are serialized with the chunk. Writes go through
 * setDensity and setSmog. These skip writes that change nothing; otherwise they mark the chunk
 * unsaved, touch it in EcologyIndex and sync clients through EcologyNetwork only on changes
 * clients can see. register must be called with the mod event bus so the attachment types exist
 * before any chunk reads them.
 */
package net.norralix.quasium.ecology;

import com.mojang.serialization.Codec;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.norralix.quasium.Config;

public final class SmokeDensity {

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "quasium");

    public static final Supplier<AttachmentType<Integer>> DENSITY = ATTACHMENTS.register(
            "smoke_density",
            () -> AttachmentType.builder(() -> 0)
                    .serialize(Codec.INT)
                    .build()
    );

    public static final Supplier<AttachmentType<ChunkSmog>> SMOG = ATTACHMENTS.register(
            "smog",
            () -> AttachmentType.builder(() -> ChunkSmog.CLEAR)
                    .serialize(ChunkSmog.CODEC)
                    .build()
    );

    private SmokeDensity() {
    }

    public static int get(Level level, BlockPos pos) {
        return level.getChunkAt(pos).getData(DENSITY);
    }

    /**
     * Returns the stored value after clamping. With a maximum of 100, density 95 plus 10 returns
     * 100.
     */
    public static int add(Level level, BlockPos pos, int amount) {
        LevelChunk chunk = level.getChunkAt(pos);
        setDensity(chunk, chunk.getData(DENSITY) + amount);
        return chunk.getData(DENSITY);
    }

    /**
     * Applies the change to every loaded chunk in a (2r+1) by (2r+1) square; radius 1 covers up to
     * 9 chunks.
     */
    public static void addAround(Level level, BlockPos pos, int radiusChunks, int amount) {
        forChunksAround(level, pos, radiusChunks, chunk -> setDensity(chunk, chunk.getData(DENSITY) + amount));
    }

    public static int density(LevelChunk chunk) {
        return chunk.getData(DENSITY);
    }

    public static ChunkSmog smog(LevelChunk chunk) {
        return chunk.getData(SMOG);
    }

    public static void setDensity(LevelChunk chunk, int wanted) {
        int before = chunk.getData(DENSITY);
        // Clamped to 0..DENSITY_MAX, so negative amounts can lower density but never below zero.
        int after = Math.max(0, Math.min(Config.DENSITY_MAX.getAsInt(), wanted));
        // An unchanged value is neither marked dirty nor touched in the index.
        if (after == before) return;

        chunk.setData(DENSITY, after);
        // Marks the chunk so the new value is written when the chunk saves.
        chunk.setUnsaved(true);
        EcologyIndex.touch(chunk);
        int haze = EcologyConfig.HAZE_THRESHOLD.getAsInt();
        // clients only care when the chunk crosses the haze threshold
        if ((before >= haze) != (after >= haze)) {
            // With a haze threshold of 10, going from 9 to 10 sends an update; going from 10 to 15
            // does not.
            EcologyNetwork.sendChunk(chunk);
        }
    }

    public static void setSmog(LevelChunk chunk, ChunkSmog smog) {
        ChunkSmog before = chunk.getData(SMOG);
        // Relies on ChunkSmog.equals to detect writes that change nothing.
        if (smog.equals(before)) return;

        chunk.setData(SMOG, smog);
        chunk.setUnsaved(true);
        EcologyIndex.touch(chunk);
        // Changes to other ChunkSmog fields are saved and indexed but not sent to clients.
        if (smog.level() != before.level()) EcologyNetwork.sendChunk(chunk);
    }

    public static int addSmog(LevelChunk chunk, int amount) {
        ChunkSmog current = chunk.getData(SMOG);
        // The unclamped sum goes to withLevel; any bounds on the level come from ChunkSmog.
        setSmog(chunk, current.withLevel(current.level() + amount));
        return chunk.getData(SMOG).level();
    }

    public static void forChunksAround(Level level, BlockPos pos, int radiusChunks, Consumer<LevelChunk> action) {
        ChunkPos center = new ChunkPos(pos);
        for (int x = -radiusChunks; x <= radiusChunks; x++) {
            for (int z = -radiusChunks; z <= radiusChunks; z++) {
                // Unloaded chunks are skipped instead of being fetched.
                if (level.hasChunk(center.x + x, center.z + z)) {
                    action.accept(level.getChunk(center.x + x, center.z + z));
                }
            }
        }
    }

    public static Component describe(Level level, BlockPos pos) {
        LevelChunk chunk = level.getChunkAt(pos);
        int smog = chunk.getData(SMOG).level();
        // The smog translation is used only when smog is above zero; it receives the density, the
        // smog level and a fixed 5.
        return smog > 0
                ? Component.translatable("quasium.scan.density_smog",
                chunk.getData(DENSITY), smog, 5)
                : Component.translatable("quasium.scan.density", chunk.getData(DENSITY));
    }

    public static void register(IEventBus eventBus) {
        ATTACHMENTS.register(eventBus);
    }
}

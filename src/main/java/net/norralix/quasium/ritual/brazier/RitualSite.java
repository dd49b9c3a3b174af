/*
 * Looks up what surrounds a brazier for the run and the reports. It counts the quasium platform,
 * picks pedestals by ring distance and gathers note jars nearest first. It also sums jar stock,
 * finds braziers and nearby players, and averages the players' kaif. Block-entity searches all go
 * through around(), which scans the chunks covering a horizontal square, skips unloaded ones and
 * keeps entities within the radius on each axis. Callers then narrow that cube with their own
 * rules, such as a ring for pedestals or a sphere for jars.
 */
package net.norralix.quasium.ritual.brazier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.NoteJarBlockEntity;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.ritual.RitualConfig;

/**
 * Окружение браззера: платформа, пьедесталы, банки с нотами, другие браззеры и участники.
 * <p>
 * Блок-сущности ищутся только в уже загруженных чанках.
 */
public final class RitualSite {
    /**
     * The private constructor leaves the class as a holder of static methods only.
     */
    private RitualSite() {
    }

    public static boolean platformComplete(Level level, BlockPos brazier) {
        return missingPlatformBlocks(level, brazier) == 0;
    }

    /** Сколько блоков платформы 3×3 под браззером не хватает. */
    public static int missingPlatformBlocks(Level level, BlockPos brazier) {
        int missing = 0;
        // The corners span the 9 positions of the layer directly below the brazier.
        for (BlockPos pos : BlockPos.betweenClosed(brazier.offset(-1, -1, -1), brazier.offset(1, -1, 1))) {
            if (!level.getBlockState(pos).is(ModBlocks.QUASIUM_BLOCK.get())) missing++;
        }
        return missing;
    }

    public static boolean pedestalSpot(BlockPos brazier, BlockPos pedestal) {
        int dy = pedestal.getY() - brazier.getY();
        // The ring is the larger horizontal offset, so a pedestal at dx 3, dz −1 sits on ring 3.
        // dy allows the brazier's level or one block below.
        int ring = Math.max(Math.abs(pedestal.getX() - brazier.getX()), Math.abs(pedestal.getZ() - brazier.getZ()));
        return dy >= -1 && dy <= 0
                && ring >= RitualConfig.PEDESTAL_MIN_DISTANCE.getAsInt()
                && ring <= RitualConfig.PEDESTAL_MAX_DISTANCE.getAsInt();
    }

    /** Ближайшие пьедесталы на допустимых местах, не больше {@code MAX_PEDESTALS}. */
    public static List<RitualPedestalBlockEntity> pedestals(Level level, BlockPos brazier) {
        // The search cube uses the maximum ring as its reach on every axis; pedestalSpot then
        // narrows it.
        int reach = RitualConfig.PEDESTAL_MAX_DISTANCE.getAsInt();
        List<RitualPedestalBlockEntity> found = new ArrayList<>();
        for (BlockEntity be : around(level, brazier, reach)) {
            if (be instanceof RitualPedestalBlockEntity ped && pedestalSpot(brazier, ped.getBlockPos())) {
                found.add(ped);
            }
        }
        // Pedestals are ordered nearest first, with ties broken by packed position, so the pick
        // does not depend on chunk iteration order.
        found.sort(Comparator.comparingDouble((RitualPedestalBlockEntity ped) -> ped.getBlockPos().distSqr(brazier))
                .thenComparingLong(ped -> ped.getBlockPos().asLong()));
        // The result is a view of the sorted list, cut at the configured maximum.
        return found.subList(0, Math.min(found.size(), RitualConfig.MAX_PEDESTALS.getAsInt()));
    }

    public static List<ItemStack> offered(List<RitualPedestalBlockEntity> pedestals) {
        // Items come back in the pedestal order.
        return pedestals.stream().map(RitualPedestalBlockEntity::item).toList();
    }

    /** Банки с нотами в радиусе, ближние — первыми. */
    public static List<NoteJarBlockEntity> jars(Level level, BlockPos brazier) {
        int radius = RitualConfig.JAR_RADIUS.getAsInt();
        // The squared radius turns the cube from around() into a sphere. With radius 4, a jar at
        // offset (3,3,0) has distSqr 18 and is left out.
        double reach = (double) radius * radius;
        List<NoteJarBlockEntity> found = new ArrayList<>();
        for (BlockEntity be : around(level, brazier, radius)) {
            if (be instanceof NoteJarBlockEntity jar && jar.getBlockPos().distSqr(brazier) <= reach) {
                found.add(jar);
            }
        }
        // There is no tie-breaker, so jars at equal distance keep their scan order, since the sort
        // is stable.
        found.sort(Comparator.comparingDouble(jar -> jar.getBlockPos().distSqr(brazier)));
        return found;
    }

    public static Map<NoteType, Integer> stock(List<NoteJarBlockEntity> jars) {
        Map<NoteType, Integer> stock = new EnumMap<>(NoteType.class);
        for (NoteJarBlockEntity jar : jars) {
            // Jars without a note or with no amount are skipped, and jars of the same type add up.
            if (jar.note() != null && jar.amount() > 0) {
                stock.merge(jar.note(), jar.amount(), Integer::sum);
            }
        }
        return stock;
    }

    /** Браззеры в кубе с полуребром {@code radius} вокруг {@code center}. */
    public static List<RitualBrazierBlockEntity> braziers(Level level, BlockPos center, int radius) {
        // Only the cube test applies here, so a brazier at the center is included too.
        return around(level, center, radius).stream()
                .filter(RitualBrazierBlockEntity.class::isInstance)
                .map(RitualBrazierBlockEntity.class::cast)
                .toList();
    }

    /** Живые игроки не в режиме наблюдателя в радиусе участия. */
    public static List<ServerPlayer> participants(ServerLevel level, BlockPos brazier) {
        // The radius is squared to match distanceToSqr, measured from the block's center.
        double reach = Math.pow(RitualConfig.PARTICIPANT_RADIUS.getAsInt(), 2);
        return level.players().stream()
                .filter(player -> !player.isSpectator() && player.isAlive()
                        && player.distanceToSqr(brazier.getCenter()) <= reach)
                .toList();
    }

    /** Средний кайф участников; без участников — 0. */
    public static float averageKaif(List<ServerPlayer> participants) {
        if (participants.isEmpty()) return 0;
        // The empty check returns before averaging, so orElse is never reached with players
        // present.
        return (float) participants.stream().mapToInt(PlayerKaifData::getKaifValue).average().orElse(0);
    }

    private static List<BlockEntity> around(Level level, BlockPos center, int radius) {
        List<BlockEntity> found = new ArrayList<>();
        // Только загруженные чанки; блок-сущности отсекаются по радиусу по всем трём осям
        ChunkPos min = new ChunkPos(center.offset(-radius, 0, -radius));
        ChunkPos max = new ChunkPos(center.offset(radius, 0, radius));
        for (int cx = min.x; cx <= max.x; cx++) {
            for (int cz = min.z; cz <= max.z; cz++) {
                // Chunks that are not loaded are skipped rather than loaded.
                if (!level.hasChunk(cx, cz)) continue;
                for (BlockEntity be : level.getChunk(cx, cz).getBlockEntities().values()) {
                    BlockPos pos = be.getBlockPos();
                    // Removed block entities are dropped, as is anything outside the radius on any
                    // axis.
                    if (!be.isRemoved() && Math.abs(pos.getY() - center.getY()) <= radius
                            && Math.abs(pos.getX() - center.getX()) <= radius
                            && Math.abs(pos.getZ() - center.getZ()) <= radius) {
                        found.add(be);
                    }
                }
            }
        }
        return found;
    }
}

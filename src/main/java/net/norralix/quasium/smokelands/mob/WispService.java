package net.norralix.quasium.smokelands.mob;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.magic.PlayerZones;
import net.norralix.quasium.network.OreGlowPacket;
import net.norralix.quasium.smokelands.SmokelandsConfig;

import org.jetbrains.annotations.Nullable;

/**
 * The work a wisp does: hold up its little bit of {@linkplain WispLightBlock light}, cast a calm zone on the players
 * near it, and once in a while tell its owner where the quasium ore is around it.
 *
 * @see DraftWisp
 */
public final class WispService {
    /** Server ticks between two scans of the wisp's surroundings. */
    private static final int ORE_SCAN_EVERY = 40;

    /** How long a glimpse of ore lingers on the owner's screen, in ticks. */
    private static final int ORE_GLOW_TICKS = 50;

    private WispService() {
    }

    /** Does everything this wisp is for this tick, or sends it away if its owner is gone or too far off. */
    static void serve(final ServerLevel level, final DraftWisp wisp) {
        // Checked before any light is placed, so a wisp sent away here puts down no new light this
        // tick.
        Player owner = wisp.owner();
        // 2304 is 48 blocks, squared.
        if (owner == null || owner.level() != level || owner.distanceToSqr(wisp) > 2304.0) {
            wisp.discard();
            return;
        }

        glow(level, wisp);
        shelter(level, wisp);
        // Runs on ticks 0, 40, 80 and so on. Each glimpse lasts 50 ticks, 10 more than the gap, so
        // ore stays lit without a gap while the owner stays near it. Only a server player can be
        // sent the packet.
        if (wisp.tickCount % ORE_SCAN_EVERY == 0 && owner instanceof ServerPlayer serverOwner) {
            showOres(level, wisp.blockPosition(), serverOwner);
        }
    }

    /** Moves the wisp's light to wherever the wisp is standing. */
    public static void glow(final ServerLevel level, final DraftWisp wisp) {
        BlockPos at = wisp.blockPosition();
        BlockState there = level.getBlockState(at);
        // Only air is replaced. If the wisp stands in any other block, the old light stays where
        // it was and is not moved.
        if (there.isAir()) {
            level.setBlockAndUpdate(at, SmokelandsEntities.WISP_LIGHT.get().defaultBlockState()
                    .setValue(LightBlock.LEVEL, SmokelandsConfig.WISP_LIGHT.get()));
        } else if (!there.is(SmokelandsEntities.WISP_LIGHT.get())) {
            return;
        }
        // The new light is placed before the old one is removed. The first time, wisp.light() may
        // be null, which darken ignores.
        if (!at.equals(wisp.light())) {
            darken(level, wisp.light());
        }
        wisp.light(at);
    }

    /** Pulls back the light a wisp left behind. */
    static void darken(final ServerLevel level, @Nullable final BlockPos light) {
        // The light is removed only if it is still a wisp light, so a block put there since is
        // left alone.
        if (light != null && level.getBlockState(light).is(SmokelandsEntities.WISP_LIGHT.get())) {
            level.removeBlock(light, false);
        }
    }

    /** Casts the calm zone over anyone close enough in the wisp's dimension. */
    static void shelter(final ServerLevel level, final DraftWisp wisp) {
        level.players().forEach(player -> shelter(player, wisp));
    }

    /** Casts the calm zone over one player if they're close enough to the wisp. */
    public static void shelter(final Player player, final DraftWisp wisp) {
        int radius = SmokelandsConfig.WISP_ZONE_RADIUS.get();
        // Widened to double before squaring so a large configured radius can't overflow int. For
        // example, a radius of 8 compares against 64.
        if (player.distanceToSqr(wisp) <= (double) radius * radius) {
            // Offered again every tick while the player is in range, stamped with the game time.
            PlayerZones.offer(player, 1, 1, "", 0x9FD8FF, wisp.level().getGameTime());
        }
    }

    /**
     * The quasium ore blocks within reach of the wisp. Walks only the block sections the search box overlaps, and only
     * the ones that claim to hold any of it, so a scan costs a few section lookups instead of a column of the world.
     */
    public static List<BlockPos> ores(final ServerLevel level, final BlockPos center) {
        int reach = SmokelandsConfig.WISP_ORE_GLOW_RADIUS.get();
        // A cube 2 * reach + 1 blocks wide. For example, a reach of 6 gives 13 blocks, which spans
        // at most two 16-block sections per axis.
        BoundingBox around = BoundingBox.fromCorners(center.offset(-reach, -reach, -reach), center.offset(reach, reach, reach));

        return SectionPos.betweenClosedStream(SectionPos.blockToSectionCoord(around.minX()), SectionPos.blockToSectionCoord(around.minY()), SectionPos.blockToSectionCoord(around.minZ()),
                        SectionPos.blockToSectionCoord(around.maxX()), SectionPos.blockToSectionCoord(around.maxY()), SectionPos.blockToSectionCoord(around.maxZ()))
                .filter(section -> mayHoldOre(level, section))
                .flatMap(section -> BlockPos.betweenClosedStream(overlap(around, section)))
                .filter(pos -> pos.distSqr(center) <= (double) reach * reach && level.getBlockState(pos).is(ModBlocks.DEEPSLATE_QUASIUM_ORE.get()))
                .map(BlockPos::immutable)
                .limit(512)
                .toList();
    }

    private static boolean mayHoldOre(final ServerLevel level, final SectionPos section) {
        // getChunkNow does not load chunks, so sections in unloaded chunks are skipped rather than
        // generated.
        LevelChunk chunk = level.getChunkSource().getChunkNow(section.x(), section.z());
        if (chunk == null) {
            return false;
        }
        int index = chunk.getSectionIndexFromSectionY(section.y());
        // Sections above or below the build height have no index in the chunk.
        if (index < 0 || index >= chunk.getSectionsCount()) {
            return false;
        }
        LevelChunkSection blocks = chunk.getSection(index);
        // maybeHas reads the section palette, so a yes only means the ore may be there. The blocks
        // are still checked one by one.
        return !blocks.hasOnlyAir() && blocks.maybeHas(state -> state.is(ModBlocks.DEEPSLATE_QUASIUM_ORE.get()));
    }

    /** The part of the search box that falls inside one block section. */
    private static BoundingBox overlap(final BoundingBox around, final SectionPos section) {
        // Clamps the box to the section's 16-block bounds on each axis.
        return new BoundingBox(Math.max(around.minX(), section.minBlockX()), Math.max(around.minY(), section.minBlockY()), Math.max(around.minZ(), section.minBlockZ()),
                Math.min(around.maxX(), section.maxBlockX()), Math.min(around.maxY(), section.maxBlockY()), Math.min(around.maxZ(), section.maxBlockZ()));
    }

    /** Tells the owner's client where the ore is. */
    private static void showOres(final ServerLevel level, final BlockPos center, final ServerPlayer owner) {
        List<BlockPos> found = ores(level, center);
        // Nothing is sent when no ore is found.
        if (!found.isEmpty()) {
            PacketDistributor.sendToPlayer(owner, new OreGlowPacket(found, ORE_GLOW_TICKS));
        }
    }
}

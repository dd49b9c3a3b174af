package net.norralix.quasium.mind.ghost;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.mind.MindData;
import net.norralix.quasium.mind.MindRegistry;

import org.jetbrains.annotations.Nullable;

/**
 * Decides when the Hookah Ghost shows up at night.
 *
 * <p>Only for someone at or under the kaif floor, and only once per night.
 */
public final class GhostVisits {
    /** When this player last met a Ghost, as a dimension night number. */
    private static final String LAST_NIGHT = "GhostNight";

    /** Ticks in a full day; a night number is this stride of world time. */
    private static final int DAY = 24_000;

    /** Random spots tried before falling back to the four sides. */
    private static final int TRIES = 12;

    private GhostVisits() {
    }

    /** The current night number for a level, counting whole days so it ticks once per night. */
    public static long night(ServerLevel level) {
        return level.getDayTime() / DAY;
    }

    /** Whether this player qualifies for a Ghost visit right now. */
    public static boolean due(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Night only, and only in dimensions with a sky.
        if (!level.isNight() || !level.dimensionType().hasSkyLight()) {
            return false;
        }
        // At or under the kaif floor, once a night.
        return PlayerKaifData.getKaifValue(player) <= MindConfig.GHOST_KAIF.getAsInt()
                && (!MindData.root(player).contains(LAST_NIGHT) || MindData.time(player, LAST_NIGHT) != night(level));
    }

    /**
     * Places a Ghost near the player and records the night.
     *
     * @return the Ghost, or {@code null} if the night does not qualify or no spot was found.
     */
    @Nullable
    public static HookahGhost visit(ServerPlayer player) {
        if (!due(player)) {
            return null;
        }
        BlockPos spot = spot(player);
        if (spot == null) {
            return null;
        }
        HookahGhost ghost = HookahGhost.visiting(player);
        ghost.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, player.getRandom().nextFloat() * 360, 0);
        player.serverLevel().addFreshEntity(ghost);
        MindData.setTime(player, LAST_NIGHT, night(player.serverLevel()));
        player.level().playSound(null, spot, MindRegistry.GHOST_OFFER.get(), SoundSource.HOSTILE, 1, 1);
        player.displayClientMessage(Component.translatable("quasium.ghost.arrived").withStyle(ChatFormatting.DARK_AQUA), false);
        SmokecraftTrigger.fire(player, "ghost_visit");
        return ghost;
    }

    /** Finds an open, stand-able spot a little way from the player, or {@code null} if there isn't one. */
    @Nullable
    private static BlockPos spot(ServerPlayer player) {
        RandomSource random = player.getRandom();
        int radius = MindConfig.GHOST_RADIUS.getAsInt();
        for (int attempt = 0; attempt < TRIES; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // Two blocks clear of the player, out to `radius`.
            double dist = 2 + random.nextDouble() * Math.max(0, radius - 2);
            BlockPos column = BlockPos.containing(player.getX() + Math.cos(angle) * dist,
                    player.getY(), player.getZ() + Math.sin(angle) * dist);
            BlockPos spot = standable(player, column);
            if (spot != null) {
                return spot;
            }
        }
        // Fall back to the four sides, two blocks out, if the random ring all failed.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos spot = standable(player, player.blockPosition().relative(side, 2));
            if (spot != null) {
                return spot;
            }
        }
        return null;
    }

    /** A spot in this column, from two blocks above to three below, that has a floor and two open blocks. */
    @Nullable
    private static BlockPos standable(ServerPlayer player, BlockPos column) {
        ServerLevel level = player.serverLevel();
        for (int dy = 2; dy >= -3; dy--) {
            BlockPos feet = column.above(dy);
            if (level.getBlockState(feet.below()).isFaceSturdy(level, feet.below(), Direction.UP)
                    && level.isEmptyBlock(feet) && level.isEmptyBlock(feet.above())) {
                return feet;
            }
        }
        return null;
    }
}

package net.norralix.quasium.golem;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.norralix.quasium.Config;
import net.norralix.quasium.block.LoungeCushionBlock;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.entity.SeatEntity;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.ritual.brazier.RitualBrazierBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Where a golem joins its owner for a smoke: a smoldering hookah the owner puffs, found in one
 * of the golem's zones, and a free cushion beside it.
 */
final class GolemSmoke {

    /**
     * 20 ticks is one second.
     */
    private static final int LOOK_TICKS = 20;

    /** The zone the owner's hookah was found in, and that hookah. */
    @Nullable
    private BlockPos zone;
    @Nullable
    private BlockPos hookah;
    /**
     * Game time of the next zone search; 0 at first, so the first call searches.
     */
    private long lookAt;

    /** Whether the golem has its owner's smoldering hookah to join. */
    static boolean withOwner(ClayGolemEntity golem) {
        return hookah(golem) != null;
    }

    /** The owner's smoldering hookah the golem can join while holding a hookah pipe; the zones
     *  are searched again at most every {@value #LOOK_TICKS} ticks. */
    @Nullable
    static HookahBlockEntity hookah(ClayGolemEntity golem) {
        UUID owner = golem.ownerId();
        // Without an owner or a held hookah pipe nothing is searched and the search time is left
        // unchanged.
        if (owner == null || !golem.tool().is(ModItems.HOOKAH_PIPE.get())) return null;
        GolemSmoke smoke = golem.getData(SmokeMarks.SMOKE);
        long now = golem.level().getGameTime();
        if (now >= smoke.lookAt) {
            smoke.lookAt = now + LOOK_TICKS;
            smoke.look(golem, owner);
        }
        if (smoke.hookah == null) return null;
        // Checked on every call, even between searches, so a hookah that stops smoldering or loses
        // the owner's puffs drops out at once.
        return smokedAt(golem.level(), smoke.hookah, owner);
    }

    /**
     * The nearest reachable cushion around the hookah that no seat occupies and no other golem
     * has taken in the hookah's zone, or null.
     */
    @Nullable
    static BlockPos freeCushion(ClayGolemEntity golem, HookahBlockEntity hookah) {
        Level level = golem.level();
        BlockPos center = hookah.getBlockPos();
        long now = level.getGameTime();
        BlockPos best = null;
        for (BlockPos pos : around(center)) {
            // Skipped: not a cushion, sat on by a seat, unreachable for this golem, or taken by
            // another golem in the hookah's zone.
            if (!cushion(level, pos) || SeatEntity.isOccupied(level, pos)
                    || golem.isUnreachable(pos)
                    || hookah.zone().takenByOther(pos, golem.getUUID(), now)) continue;
            // Nearest by distance to block centres; on a tie the first found stays.
            if (best == null || golem.distanceToSqr(pos.getCenter()) < golem.distanceToSqr(best.getCenter())) {
                // betweenClosed reuses one mutable position, so the kept one must be copied.
                best = pos.immutable();
            }
        }
        return best;
    }

    /** Whether any cushion lies around the hookah, occupied or not. */
    static boolean anyCushion(Level level, BlockPos hookah) {
        for (BlockPos pos : around(hookah)) {
            if (cushion(level, pos)) return true;
        }
        return false;
    }

    /** The search volume: the configured reach around the hookah, one layer above and below. */
    private static Iterable<BlockPos> around(BlockPos hookah) {
        int reach = Config.GOLEM_SMOKE_CUSHION_REACH.getAsInt();
        // E.g. reach 2 gives 5 x 3 x 5 = 75 positions, the hookah's own included.
        return BlockPos.betweenClosed(hookah.offset(-reach, -1, -reach), hookah.offset(reach, 1, reach));
    }

    static boolean cushion(Level level, BlockPos pos) {
        return level.getBlockState(pos).getBlock() instanceof LoungeCushionBlock;
    }

    /** The current zone's hookah while the zone is in reach, else the first of the golem's
     *  zones with a hookah the owner smokes. */
    private void look(ClayGolemEntity golem, UUID owner) {
        // The remembered zone is dropped once the golem leaves its reach or the mark no longer
        // binds it.
        if (zone != null && !inReach(golem, zone)) zone = null;
        // The current zone is tried first, so the golem keeps to the zone it already found.
        hookah = zone == null ? null : smokedIn(golem.level(), zone, owner);
        if (hookah != null) return;
        // Otherwise the first zone in the golem's mark order with a matching hookah wins.
        for (BlockPos mark : golem.marks(MarkType.ZONE)) {
            hookah = smokedIn(golem.level(), mark, owner);
            if (hookah == null) continue;
            zone = mark;
            return;
        }
    }

    /** The zone mark is loaded, the golem bound to it, and the golem within its box grown by the
     *  mark radius. */
    private static boolean inReach(ClayGolemEntity golem, BlockPos zone) {
        Level level = golem.level();
        return level.isLoaded(zone)
                && level.getBlockEntity(zone) instanceof SmokeMarkBlockEntity mark
                && mark.type() == MarkType.ZONE && mark.golems().contains(golem.getUUID())
                && ZoneBox.of(level, zone).inflatedBy(GolemBindings.markRadius()).isInside(golem.blockPosition());
    }

    @Nullable
    private static BlockPos smokedIn(Level level, BlockPos zone, UUID owner) {
        BoundingBox box = ZoneBox.of(level, zone);
        // A zone whose box ZoneBox.loaded rejects is skipped whole.
        if (!ZoneBox.loaded(level, box)) return null;
        for (BlockEntity entity : ZoneBox.blockEntities(level, box)) {
            if (entity instanceof HookahBlockEntity hookah && smokedBy(hookah, owner)) {
                return hookah.getBlockPos();
            }
        }
        return null;
    }

    @Nullable
    private static HookahBlockEntity smokedAt(Level level, BlockPos pos, UUID owner) {
        return level.isLoaded(pos) && level.getBlockEntity(pos) instanceof HookahBlockEntity hookah
                && smokedBy(hookah, owner) ? hookah : null;
    }

    /** Not a ritual brazier, smoldering, and puffed by the owner. */
    private static boolean smokedBy(HookahBlockEntity hookah, UUID owner) {
        // A ritual brazier is a hookah block entity too, but never counts here.
        return !(hookah instanceof RitualBrazierBlockEntity) && hookah.isSmoldering()
                && hookah.zone().puffedBy(owner, hookah.getLevel().getGameTime());
    }
}

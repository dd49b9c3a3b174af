package net.norralix.quasium.golem;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/// Carries the golem's cargo to its fill marks: into the stores a mark links to, or at the mark itself
/// when it has no links. While the golem still has room, chores and field work come first.
final class ClayDeliverGoal extends Goal {
    /// How close the golem must be to the drop before unloading.
    private static final double REACH = 2.0;
    /// How often an idle golem checks whether to deliver.
    private static final int RESCAN_TICKS = 20;
    private final ClayGolemEntity golem;
    private final ClayTrek trek;
    private @Nullable Drop drop;
    private int nextScan;

    /// One place to unload: a linked store the cargo goes into, or a fill mark the cargo is left at.
    private record Drop(BlockPos pos, boolean linked) {
        /**
         * A linked store is aimed at its block centre; a bare mark is aimed at its bottom centre,
         * where the golem stands.
         */
        Vec3 spot() {
            return this.linked ? Vec3.atCenterOf(this.pos) : Vec3.atBottomCenterOf(this.pos);
        }

        int unload(ClayGolemEntity golem, boolean simulate) {
            // With simulate true this reports how much would move without moving it; findDropOff
            // uses that to test a drop.
            return this.linked ? golem.unloadInto(this.pos, null, simulate) : golem.unloadAt(this.pos, simulate);
        }
    }

    ClayDeliverGoal(ClayGolemEntity golem) {
        this.golem = golem;
        this.trek = new ClayTrek(golem);
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    public boolean canUse() {
        if (GolemPrograms.running(this.golem) || GolemSmoke.withOwner(this.golem)) {
            return false;
        }
        // Cheap checks come first; until nextScan is reached nothing else runs.
        if (this.golem.tickCount < this.nextScan || !this.golem.hasCargo() || !this.golem.mayWork()) {
            return false;
        }
        this.nextScan = this.golem.tickCount + this.golem.paced(RESCAN_TICKS);
        // While there is room, a chore in progress or field work left comes before unloading.
        if (this.golem.hasRoom() && (this.golem.choring() || ClayFields.findWork(this.golem) != null)) {
            return false;
        }
        this.drop = this.findDropOff();
        // With room left, finding no drop is not a reason to wait. no_storage means there are no
        // fill marks at all; storage_full means marks exist but none can take the cargo or be
        // reached.
        if (this.drop == null && !this.golem.hasRoom()) {
            this.golem.waitFor(this.golem.marks(MarkType.FILL).isEmpty() ? "no_storage" : "storage_full");
        }
        return this.drop != null;
    }

    public boolean canContinueToUse() {
        return this.drop != null && this.golem.hasCargo();
    }

    public boolean requiresUpdateEveryTick() {
        return true;
    }

    public void start() {
        this.golem.note("deliver_start", this.drop.pos());
        this.trek.to(this.drop.spot());
    }

    public void stop() {
        this.drop = null;
        this.golem.getNavigation().stop();
    }

    public void tick() {
        if (this.drop == null) return;
        this.golem.getLookControl().setLookAt(Vec3.atCenterOf(this.drop.pos()));
        // On arrival the golem unloads once and then ends the goal, however much moved; the next
        // canUse picks a fresh drop for any cargo left.
        if (this.trek.arrived(REACH)) {
            int moved = this.drop.unload(this.golem, false);
            if (moved > 0) {
                this.golem.note("delivered", moved, this.drop.pos());
                this.golem.endDelivery();
            }
            this.drop = null;
        } else if (this.trek.stuck()) {
            // findDropOff skips this position from now on.
            this.golem.markUnreachable(this.drop.pos());
            this.drop = null;
        }
    }

    /// The first reachable place at a fill mark that would take some of the cargo, or nothing.
    private @Nullable Drop findDropOff() {
        // The first fit wins, in mark order, not the nearest.
        for (BlockPos fill : this.golem.marks(MarkType.FILL)) {
            for (Drop option : this.drops(fill)) {
                if (!this.golem.isUnreachable(option.pos()) && option.unload(this.golem, true) > 0) {
                    return option;
                }
            }
        }
        return null;
    }

    /// The places to unload at one fill mark: every live linked store if the mark has links, otherwise
    /// the mark itself.
    private List<Drop> drops(BlockPos fill) {
        // If the mark has links but liveLinks is empty, this mark offers no drop at all rather
        // than falling back to the mark itself.
        if (this.golem.level().getBlockEntity(fill) instanceof SmokeMarkBlockEntity mark && mark.hasLinks()) {
            return mark.liveLinks().stream().map(store -> new Drop(store, true)).toList();
        }
        return List.of(new Drop(fill, false));
    }
}

package net.norralix.quasium.golem;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/// Shared skeleton for job goals that work spots in the golem's zones. Subclasses pick the next chore;
/// this walks the golem to it, works it and moves on to the next one.
abstract class ClayChoreGoal extends Goal {
    /// How long the golem lingers at a spot after working it, a breath between blows.
    private static final int SWING_TICKS = 12;
    /// How far the chore's spot may drift from where the golem is walking before it re-walks.
    private static final double FOLLOW = 1.5;
    /// How close the golem must be to work a block.
    private static final double BLOCK_REACH = 2.8;
    /// How close the golem must be to work a creature.
    private static final double ENTITY_REACH = 2.0;
    /// How often an idle golem looks for more work.
    private static final int RESCAN_TICKS = 40;
    protected final ClayGolemEntity golem;
    private final GolemJob job;
    private final ClayTrek trek;
    private @Nullable Chore chore;
    private Vec3 aimed = Vec3.ZERO;
    private int nextScan;
    private int pause;
    private int done;

    ClayChoreGoal(ClayGolemEntity golem, GolemJob job) {
        this.golem = golem;
        this.job = job;
        this.trek = new ClayTrek(golem);
        // Goals that share the MOVE or LOOK flag with this one cannot run at the same time as it.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /// One thing to do: the zone it belongs to, the position it is at, and — for a chore aimed at a
    /// creature — the creature itself, so the golem follows it as it moves.
    ///
    /// `valid` says whether the chore is still worth doing; `act` works it and returns true once finished
    /// with it, so the golem moves on.
    record Chore(BlockPos zone, BlockPos pos, @Nullable Entity entity,
            BooleanSupplier valid, BooleanSupplier act) {
        /// Work a block.
        static Chore at(BlockPos zone, BlockPos pos, BooleanSupplier valid, BooleanSupplier act) {
            // Stored as an immutable position, so a mutable cursor passed in cannot shift the
            // chore if it moves later.
            return new Chore(zone, pos.immutable(), null, valid, act);
        }

        /// Work a creature; the chore lapses once the creature is dead.
        static Chore on(BlockPos zone, Entity entity, BooleanSupplier valid, BooleanSupplier act) {
            // pos is only the creature's block position when the chore is made and is never
            // updated; spot() follows the live creature. A dead creature ends the chore before
            // `valid` is even asked.
            return new Chore(zone, entity.blockPosition(), entity,
                    () -> entity.isAlive() && valid.getAsBoolean(), act);
        }

        /// Where the golem aims: the creature's position when there is one, the block's centre when not.
        Vec3 spot() {
            return this.entity != null ? this.entity.position() : Vec3.atCenterOf(this.pos);
        }

        /// How close counts as close enough to work it.
        double reach() {
            return this.entity != null ? ENTITY_REACH : BLOCK_REACH;
        }
    }

    /// The nearest thing left to do in one of these zones, or nothing.
    protected abstract @Nullable Chore next(List<BlockPos> zones);

    /// Called when the golem has no zone marked; by default it waits with the reason `no_zone`.
    protected void noZone() {
        this.golem.waitFor("no_zone");
    }

    /// The items the golem's current job keeps.
    static Predicate<ItemStack> kept(ClayGolemEntity golem) {
        return switch (golem.job()) {
            case TOBACCO -> CuringGoal.kept(golem);
            case HERDER -> HerderGoal.kept(golem);
            default -> stack -> false;
        };
    }

    /// Entities of a type in the zone that match `wanted` and are not marked unreachable.
    protected <T extends Entity> List<T> around(Class<T> type, BlockPos zone, Predicate<T> wanted) {
        return this.golem.level().getEntitiesOfClass(type, ZoneBox.area(this.golem.level(), zone), entity ->
                wanted.test(entity) && !this.golem.isUnreachable(entity.blockPosition()));
    }

    /// The nearest of them from the golem's body, or nothing.
    protected <T extends Entity> @Nullable T nearest(List<T> entities) {
        return entities.stream().min(Comparator.comparingDouble(this.golem::distanceToSqr)).orElse(null);
    }

    /// Whether the golem still holds this job, is not saving its tool, and may work.
    private boolean onDuty() {
        return this.golem.job() == this.job && !this.golem.savesTool() && this.golem.mayWork();
    }

    public boolean canUse() {
        if (GolemPrograms.running(this.golem) || GolemSmoke.withOwner(this.golem)) {
            return false;
        }
        // Between scans this returns false without calling next(), so the search runs at most once
        // per paced RESCAN_TICKS.
        if (this.golem.tickCount < this.nextScan || !this.onDuty()) {
            return false;
        }
        // Set before the zone check, so a golem without zones also reports no_zone only once per
        // interval.
        this.nextScan = this.golem.tickCount + this.golem.paced(RESCAN_TICKS);
        List<BlockPos> zones = this.golem.marks(MarkType.ZONE);
        if (zones.isEmpty()) {
            this.noZone();
            return false;
        }
        this.chore = this.next(zones);
        return this.chore != null;
    }

    public boolean canContinueToUse() {
        // Unlike canUse, this does not check mayWork; advance() applies the full onDuty test when
        // it picks the next chore.
        return this.chore != null && this.golem.job() == this.job && !this.golem.savesTool();
    }

    public boolean requiresUpdateEveryTick() {
        return true;
    }

    public void start() {
        // Counts blows in this run only; stop() reads it to decide whether the run was a harvest
        // trip.
        this.done = 0;
        this.pause = 0;
        this.golem.note("job_start", this.chore.zone(), this.job.key());
        this.walk();
    }

    public void stop() {
        this.chore = null;
        this.golem.getNavigation().stop();
        // Only a run that actually worked something ends as a harvest trip.
        if (this.done > 0) {
            this.golem.endHarvestTrip();
        }
    }

    public void tick() {
        if (this.chore == null) return;
        // The golem keeps facing the spot every tick, even while pausing.
        this.golem.getLookControl().setLookAt(this.chore.spot());
        // After each blow the golem waits paced(SWING_TICKS) ticks before it checks or works
        // anything again.
        if (this.pause > 0) {
            this.pause--;
            return;
        }
        // Validity comes before reach, so a lapsed chore is dropped even when the golem is
        // standing at it.
        if (!this.chore.valid().getAsBoolean()) {
            this.advance();
        } else if (this.golem.distanceToSqr(this.chore.spot()) <= this.chore.reach() * this.chore.reach()) {
            this.golem.swing(InteractionHand.MAIN_HAND);
            this.pause = this.golem.paced(SWING_TICKS);
            // Every blow counts, even one after which act reports the chore unfinished.
            this.done++;
            // When act returns false, the same chore is worked again once the pause runs out.
            if (this.chore.act().getAsBoolean()) {
                this.advance();
            }
        } else if (this.trek.stuck()) {
            // Later searches that skip unreachable positions, such as around(), pass this position
            // over.
            this.golem.markUnreachable(this.chore.pos());
            this.advance();
        } else if (this.chore.spot().distanceToSqr(this.aimed) > FOLLOW * FOLLOW) {
            this.walk();
        }
    }

    /// On to the next chore, or none once the golem is off duty or nothing is left.
    private void advance() {
        // The next chore is sought at once, ignoring the rescan delay. A null result ends the goal
        // through canContinueToUse.
        this.chore = this.onDuty() ? this.next(this.golem.marks(MarkType.ZONE)) : null;
        if (this.chore != null) {
            this.walk();
        }
    }

    private void walk() {
        // Keeps the target the trek was given, for the drift check in tick().
        this.aimed = this.chore.spot();
        this.trek.to(this.aimed);
    }
}

package net.norralix.quasium.golem;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.Config;

import org.jetbrains.annotations.Nullable;

/// Guards the golem's bound guard mark: attacks the nearest visible hostile within the guard radius and
/// chases it a little past the radius. Creepers are left alone; neutral mobs count only while angry.
final class ClayFightGoal extends Goal {
    /// How far past the guard radius the chase may go.
    private static final int CHASE_MARGIN = 4;
    /// How often an idle golem scans for hostiles.
    private static final int SCAN_TICKS = 10;
    /// How often the path to the target is refreshed.
    private static final int REPATH_TICKS = 10;
    /// A target not hit for this long is given up on (see [#ignored]).
    private static final int GIVE_UP_TICKS = 200;
    private final ClayGolemEntity golem;
    private @Nullable Mob target;
    /// The last target given up on (see [#GIVE_UP_TICKS]); later scans skip it.
    private @Nullable Mob ignored;
    private Vec3 post = Vec3.ZERO;
    private int nextScan;
    private int nextHit;
    private int repath;
    private int sinceHit;

    ClayFightGoal(ClayGolemEntity golem) {
        this.golem = golem;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    public boolean canUse() {
        // Unlike the chore goals, the scan interval here is not paced.
        if (this.golem.tickCount < this.nextScan || !this.golem.mayWork()) return false;
        this.nextScan = this.golem.tickCount + SCAN_TICKS;
        BlockPos mark = this.golem.boundGuardMark();
        if (mark == null) return false;
        // The post is refreshed from the mark on each scan; every range in this goal is measured
        // from it.
        this.post = Vec3.atBottomCenterOf(mark);
        this.target = this.nearestHostile(mark);
        return this.target != null;
    }

    public boolean canContinueToUse() {
        return this.target != null && this.target.isAlive()
                && this.sinceHit < GIVE_UP_TICKS
                // Both the target and the golem must stay within chase range of the post.
                && this.near(this.target, this.chase()) && this.near(this.golem, this.chase());
    }

    public boolean requiresUpdateEveryTick() {
        return true;
    }

    public void start() {
        this.repath = 0;
        this.sinceHit = 0;
        this.golem.note("fight", BlockPos.containing(this.post), this.target.getType().getDescriptionId());
    }

    public void stop() {
        if (this.target != null) {
            // Only giving up records the target. Death or leaving range does not, and a newer
            // give-up replaces the old one.
            if (this.sinceHit >= GIVE_UP_TICKS) {
                this.ignored = this.target;
            }
            this.golem.note(this.target.isAlive() ? "drove_off" : "killed", this.target.getType().getDescriptionId());
            if (!this.target.isAlive()) {
                // jobDone is called only when the target died.
                this.golem.jobDone();
            }
        }
        this.target = null;
        this.golem.getNavigation().stop();
    }

    public void tick() {
        if (this.target == null) return;
        this.sinceHit++;
        this.golem.getLookControl().setLookAt(this.target, 30.0F, 30.0F);
        // repath starts at 0, so the golem paths on the first tick and then every REPATH_TICKS.
        if (--this.repath <= 0) {
            this.repath = REPATH_TICKS;
            this.golem.getNavigation().moveTo(this.target, 1.0);
        }
        // A hit needs the cooldown to have run out, melee range and line of sight, all at once.
        if (this.golem.tickCount >= this.nextHit && this.golem.isWithinMeleeAttackRange(this.target)
                && this.golem.getSensing().hasLineOfSight(this.target)) {
            this.nextHit = this.golem.tickCount + this.golem.paced(Config.CLAY_GUARD_ATTACK_TICKS.getAsInt());
            this.sinceHit = 0;
            this.golem.swing(InteractionHand.MAIN_HAND);
            this.target.hurt(this.golem.damageSources().mobAttack(this.golem), (float) Config.CLAY_GUARD_DAMAGE.getAsDouble());
        }
    }

    /// The nearest visible hostile within the guard radius, other than the one given up on, or nothing.
    private @Nullable Mob nearestHostile(BlockPos mark) {
        int radius = Config.CLAY_GUARD_RADIUS.getAsInt();
        // The inflated box is a cube around the mark; near() trims it to a sphere around the post.
        return this.golem.level().getEntitiesOfClass(Mob.class, new AABB(mark).inflate(radius), mob ->
                        mob != this.ignored && hostile(mob)
                                && this.near(mob, radius) && this.golem.getSensing().hasLineOfSight(mob))
                .stream().min(Comparator.comparingDouble(this.golem::distanceToSqr)).orElse(null);
    }

    private static boolean hostile(Mob mob) {
        // An Enemy always qualifies except a creeper; a neutral mob qualifies only while angry.
        return mob instanceof Enemy && !(mob instanceof Creeper)
                && (!(mob instanceof NeutralMob neutral) || neutral.isAngry());
    }

    private double chase() {
        // For example, a guard radius of 16 gives a chase range of 20 blocks from the post.
        return Config.CLAY_GUARD_RADIUS.getAsInt() + CHASE_MARGIN;
    }

    private boolean near(Entity entity, double reach) {
        return entity.distanceToSqr(this.post) <= reach * reach;
    }
}

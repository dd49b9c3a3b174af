package net.norralix.quasium.golem;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.Config;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.entity.SeatEntity;
import net.norralix.quasium.network.ModPackets;
import net.norralix.quasium.network.PacketSpawnSmoke;
import net.norralix.quasium.util.SmokeColorUtil;

import org.jetbrains.annotations.Nullable;

/** Golem goal: claim a free cushion next to the owner's hookah, sit on it and smoke from the hookah in rounds of pulling and exhaling. */
final class SmokeWithOwnerGoal extends Goal {

	/** Ticks between looks for a hookah and a seat. */
	private static final int LOOK_TICKS = 20;

	/** Ticks between bubbling sounds while pulling. */
	private static final int BUBBLE_TICKS = 20;

	/** Ticks of smoking between mood heartbeats. */
	private static final int MOOD_TICKS = 20;

	/** Approach ticks after which the golem gives up on reaching its seat. */
	private static final double SIT_REACH = 0.75D;

	/**
	 * Approach ticks after which the golem gives up on reaching its seat. approach() also jumps
	 * ticks straight to this value to give up early, and canContinueToUse then ends the goal.
	 */
	private static final int GIVE_UP_TICKS = 400;

	/** Reach within which the golem steps straight onto the seat instead of following its path. */
	private static final double STEP_REACH = 1.6D;

	private final ClayGolemEntity golem;
	private final ClayTrek trek;
	/** The hookah of this session, or {@code null} while looking. */
	@Nullable
	private HookahBlockEntity hookah;
	/** The seat of this session. */
	@Nullable
	private BlockPos cushion;
	/** Whether the golem has settled on its seat (and is now drawing). */
	private boolean seated;
	/** Whether anything was actually drawn since the last round turned over. */
	private boolean drew;
	/** Approach ticks / pull phase, depending on {@link #seated}. */
	private int ticks;
	/** Game time of the next look. */
	private long nextLook;

	SmokeWithOwnerGoal(ClayGolemEntity golem) {
		this.golem = golem;
		this.trek = new ClayTrek(golem);
		this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
	}

	@Override
	public boolean canUse() {
		long time = this.golem.level().getGameTime();
		if (time < this.nextLook || GolemPrograms.running(this.golem))
			return false;
		// Moved before the outcome is known, so a failed look is retried only after LOOK_TICKS.
		// While a program runs it isn't moved, so the look comes right after the program ends.
		this.nextLook = time + LOOK_TICKS;
		this.hookah = GolemSmoke.hookah(this.golem);
		if (this.hookah == null || !this.golem.mayWork())
			return false;
		this.cushion = GolemSmoke.freeCushion(this.golem, this.hookah);
		// The seat counts as taken only if the hookah's zone accepts this golem's claim at the
		// current game time.
		if (this.cushion != null && this.hookah.zone().seat(this.golem.getUUID(), this.cushion, time))
			return true;
		// A free cushion whose claim was refused gives smoke_full. No free cushion, but some
		// cushion near the hookah, gives smoke_no_seat. No cushion at all gives smoke_no_cushion.
		this.golem.waitFor(this.cushion != null ? "smoke_full"
			: GolemSmoke.anyCushion(this.golem.level(), this.hookah.getBlockPos()) ? "smoke_no_seat" : "smoke_no_cushion");
		return false;
	}

	@Override
	public boolean canContinueToUse() {
		// An identity check: the session ends as soon as the owner's hookah resolves to a
		// different block entity.
		if (this.hookah == null || this.cushion == null || GolemSmoke.hookah(this.golem) != this.hookah
			|| !this.golem.mood().canWork() || GolemPrograms.running(this.golem))
			return false;
		if (this.seated)
			return GolemSmoke.cushion(this.golem.level(), this.cushion) && this.golem.distanceToSqr(this.seat()) < 1.0D;
		return this.ticks < GIVE_UP_TICKS;
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return true;
	}

	@Override
	public void start() {
		this.seated = false;
		this.ticks = 0;
		this.trek.to(this.seat());
	}

	@Override
	public void stop() {
		// The claim is released on every stop, whether or not the golem ever sat down.
		if (this.hookah != null)
			this.hookah.zone().leave(this.golem.getUUID());
		if (this.seated) {
			this.golem.setPose(Pose.STANDING);
			this.golem.removeData(SmokeMarks.PIPE);
			this.golem.note("smoke_stand");
		}
		this.seated = false;
		this.hookah = null;
		this.cushion = null;
		this.golem.getNavigation().stop();
	}

	@Override
	public void tick() {
		if (this.hookah == null || this.cushion == null)
			return;
		// Refreshes this golem's claim on its seat every tick.
		this.hookah.zone().seat(this.golem.getUUID(), this.cushion, this.golem.level().getGameTime());
		this.golem.getLookControl().setLookAt(Vec3.atCenterOf(this.hookah.getBlockPos()));
		if (this.seated)
			this.smoke();
		else
			this.approach();
	}

	/** Walks to the seat; settles onto it when (almost) on top of it, re-searches when it has been taken in the meantime. */
	private void approach() {
		if (this.ticks >= GIVE_UP_TICKS)
			return;
		this.ticks++;
		if (!GolemSmoke.cushion(this.golem.level(), this.cushion) || SeatEntity.isOccupied(this.golem.level(), this.cushion)) {
			BlockPos other = GolemSmoke.freeCushion(this.golem, this.hookah);
			if (other == null) {
				// With no other cushion, ticks jump to the limit so canContinueToUse ends the
				// goal.
				this.ticks = GIVE_UP_TICKS;
				return;
			}
			this.cushion = other;
			this.trek.to(this.seat());
			return;
		}
		// 0.5625 is SIT_REACH squared (0.75 * 0.75).
		if (this.golem.distanceToSqr(this.seat()) <= 0.5625D) {
			this.sit();
			return;
		}
		// Within 1.6 blocks the path is dropped and the move control steers straight at the seat
		// spot.
		if (this.golem.distanceToSqr(this.seat()) <= STEP_REACH * STEP_REACH) {
			Vec3 spot = this.seat();
			this.golem.getNavigation().stop();
			this.golem.getMoveControl().setWantedPosition(spot.x, spot.y, spot.z, 1.0D);
			return;
		}
		if (this.trek.stuck()) {
			// The cushion is marked before giving up.
			this.golem.markUnreachable(this.cushion);
			this.ticks = GIVE_UP_TICKS;
		}
	}

	/** Plants the golem on the seat: pin it exactly there, sit down, pull from now on. */
	private void sit() {
		Vec3 spot = this.seat();
		this.golem.getNavigation().stop();
		// Snaps the golem exactly onto the seat spot and keeps its current rotation.
		this.golem.moveTo(spot.x, spot.y, spot.z, this.golem.getYRot(), this.golem.getXRot());
		this.golem.setPose(Pose.SITTING);
		this.seated = true;
		// Restarts at 0 so the first smoke() tick is phase 0 and opens a round.
		this.ticks = 0;
		this.golem.note("smoke_sit", this.hookah.getBlockPos());
	}

	/** One tick of the hit/exhale rhythm ({@link net.norralix.quasium.Config#GOLEM_SMOKE_PULL_SECONDS}/{@link net.norralix.quasium.Config#GOLEM_SMOKE_ROUND_SECONDS}). */
	private void smoke() {
		// Seconds become ticks at 20 per second; LOOK_TICKS serves as that factor.
		int pull = Config.GOLEM_SMOKE_PULL_SECONDS.getAsInt() * LOOK_TICKS;
		// The round is at least one second longer than the pull, so phase always reaches pull and
		// exhale fires once per round. Example: a 3 s pull and a 10 s round give pull 60 and round
		// 200. Phases 0-59 draw, phase 60 exhales, and 61-199 rest. With a 2 s round the round
		// becomes 80.
		int phase = this.ticks++ % Math.max(Config.GOLEM_SMOKE_ROUND_SECONDS.getAsInt() * LOOK_TICKS, pull + LOOK_TICKS);
		// golemPuff is only asked during pull phases, thanks to the short-circuit.
		boolean pulled = phase < pull && this.hookah.golemPuff(this.golem.getUUID());
		long now = this.golem.level().getGameTime();
		if (phase == 0) {
			this.drew = false; // a new round opens: nothing drawn yet
			this.drew |= pulled;
			// The pipe mark is set only when the very first pull tick of the round draws.
			if (this.drew) // marks the golem as drawing from the pipe for this pull
				this.golem.setData(SmokeMarks.PIPE, new GolemPipe(this.hookah.getBlockPos(), now, now + pull));
		} else {
			this.drew |= pulled;
		}
		// Bubbling sound once a second while drawing.
		if (pulled && phase % BUBBLE_TICKS == 0) {
			this.golem.level().playSound(null, this.hookah.getBlockPos(), SoundEvents.LAVA_POP, SoundSource.BLOCKS, 0.35F, 1.1F);
		}
		// Runs on the first tick after the pull, once per round.
		if (phase == pull)
			this.exhale();
		// ticks is already incremented here, so the mood heartbeat falls on every 20th seated
		// tick.
		if (this.ticks % MOOD_TICKS == 0)
			this.hunger();
	}

	/** Ends a pull: settles a round that drew anything with the hookah, then sends the exhaled smoke to nearby clients. */
	private void exhale() {
		if (this.drew) {
			this.hookah.golemExhaled(this.golem.onlineOwner());
			GolemNap.puffed(this.golem);
		}
		ModDataComponents.HookahBowlContents row = this.hookah.burningRow();
		// The smoke packet goes out on every exhale, drawn or not. Its colour and density come
		// from the burning row.
		ModPackets.sendToClientsTrackingEntityAndSelf(new PacketSpawnSmoke(
			this.golem.getId(),
			this.golem.getLookAngle(),
			SmokeColorUtil.colorForContents(row),
			SmokeColorUtil.smokeDensity(row)
		), this.golem);
	}

	/** Mood spend per {@link #MOOD_TICKS} ticks: the idle rate over {@link GolemMood#periodTicks}, doubled while vibing. */
	private void hunger() {
		// Over one period this is periodTicks/20 calls at 2000/periodTicks each: 100 in all, or
		// 200 while vibing, whatever the period length.
		float idle = 2000.0F / GolemMood.periodTicks();
		// Kept so afterMood can compare the mood state before and after the spend.
		int before = this.golem.mood().state();
		this.golem.mood().spend(this.golem.isVibing() ? 2.0F * idle : idle);
		this.golem.afterMood(before);
	}

	/** Standing position on the seat block: centered, on top of the cushion. */
	private Vec3 seat() {
		return new Vec3(this.cushion.getX() + 0.5D, this.cushion.getY() + 0.375D, this.cushion.getZ() + 0.5D);
	}
}

/*
 * A small flying mob that a spell page casts and steers entirely on the server. breathe gives it
 * an owner, a look target and a set of orders, and the caller adds it to the level. Each server
 * tick, customServerAiStep runs a phase machine (launch, an optional guard orbit around the owner,
 * seek, tease, then chase) that sets a per-tick velocity, which travel applies as-is. Reaching the
 * target strikes it through the compiled page, and any pop (a strike, a blocked shot or damage)
 * holds STRUCK for a few ticks before discarding. Losing the page, the owner or its lifetime fades
 * it quietly instead, while colour, face, mood and silence are synced for the client's smoke and
 * pose.
 */
package net.norralix.quasium.magic.page.spirit;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.magic.CastContext;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.page.CompiledPage;
import net.norralix.quasium.magic.page.PageConfig;
import net.norralix.quasium.magic.page.PageSpells;
import net.norralix.quasium.magic.page.PageStrike;
import net.norralix.quasium.magic.page.PageTarget;
import net.norralix.quasium.magic.page.PageTargets;
import net.norralix.quasium.particle.ModParticles;

import org.jetbrains.annotations.Nullable;

/**
 * The little {@link Mob} breathed out by {@link SpiritLaunch}. It moves itself ({@link #travel})
 * from its own steering in {@link #customServerAiStep}, and every tunable comes from its
 * {@link SpiritOrders}.
 *
 * <p>{@link #MOOD} is the synced state the client reads to pick the spirit's pose.
 */
public class HookahSpirit extends Mob implements OwnableEntity {

	/**
	 * Default 0xCCCCCC until breathe copies the orders' colour. Both the client's trailing smoke
	 * and the pop and fade smoke are tinted with it.
	 */
	private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.defineId(HookahSpirit.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Byte> FACE = SynchedEntityData.defineId(HookahSpirit.class, EntityDataSerializers.BYTE);
	/**
	 * Written at the end of every completed AI tick by currentMood, and set straight to STRUCK by
	 * pop, because the AI step returns early while popping.
	 */
	private static final EntityDataAccessor<Byte> MOOD = SynchedEntityData.defineId(HookahSpirit.class, EntityDataSerializers.BYTE);
	/**
	 * When true, client smoke comes every 8 ticks instead of every 2, and pop sends fewer
	 * particles and plays no sound.
	 */
	private static final EntityDataAccessor<Boolean> SILENT = SynchedEntityData.defineId(HookahSpirit.class, EntityDataSerializers.BOOLEAN);

	/**
	 * Mood while launching, guarding or seeking, unless a menthol spirit has dozed.
	 */
	public static final byte WAITING = 0;
	/** Hunting or teasing. */
	public static final byte HUNTING = 1;
	/** Mid-pop over the last few ticks. */
	public static final byte STRUCK = 2;
	/** A menthol spirit that has waited a long time without a target. */
	public static final byte SLEEPING = 3;

	/**
	 * Seek searches only when phaseTicks % 5 == 1, that is on ticks 1, 6, 11 and so on of the
	 * phase.
	 */
	private static final int SEARCH_EVERY_TICKS = 5;
	/**
	 * The STRUCK phase lasts this many AI ticks, with the spirit held still, before it is
	 * discarded.
	 */
	private static final int STRUCK_TICKS = 6;
	/** Menthol: how long the spirit waits without a target before it dozes. */
	private static final int DOZE_AFTER_TICKS = 3 * 20;

	/**
	 * The fraction of speed shed linearly over the launch. With launchTicks 10, tick 5 gives
	 * slowdown 0.55*5/10 = 0.275, so the spirit moves at 0.725 of its speed, and the last tick
	 * moves at 0.45.
	 */
	private static final double LAUNCH_SLOWDOWN = 0.55;
	/** Orbit angle step per tick. */
	private static final double ORBIT_SPEED = 0.12;
	/**
	 * Radius of the circle flown around a teased mob's eyes.
	 */
	private static final double TEASE_DISTANCE = 1.6;
	/**
	 * The target's box grows by this much on every side for the hit test.
	 */
	private static final double HIT_MARGIN = 0.3;
	/** How far past the search range a target may go before the spirit lets go. */
	private static final double KEEP_REACH_SCALE = 1.5;
	/** Search range for a target right after launch, when not guarding. */
	private static final double POINT_BLANK = 3.0;

	/**
	 * Server-only state, never synced. The STRUCK phase here is separate from the STRUCK mood
	 * byte, though pop sets both.
	 */
	private enum Phase { LAUNCH, GUARD, SEEK, CHASE, TEASE, STRUCK }

	/**
	 * Kept in memory only. If it is null, removed, or in another level, the spirit fades on its
	 * next AI tick.
	 */
	@Nullable
	private ServerPlayer owner;
	@Nullable
	private UUID ownerId;
	/**
	 * When null, the page lookup is skipped and the spirit fades.
	 */
	@Nullable
	private SpiritOrders orders;
	/**
	 * Passed unchanged to every SpiritTargets.find call.
	 */
	@Nullable
	private LivingEntity looked;
	/**
	 * Set by hunt and cleared by loseTarget. chase and tease both check it again each tick through
	 * keepsTarget.
	 */
	@Nullable
	private LivingEntity target;

	private Phase phase = Phase.LAUNCH;
	/**
	 * Kept as a unit vector. It drives launch motion and chase steering and is what faceHeading
	 * reads. glide and tease overwrite it.
	 */
	private Vec3 heading = new Vec3(0, 0, 1);
	/**
	 * Shifts the orbit angle and bob so spirits of one flock spread around the owner instead of
	 * stacking.
	 */
	private double orbitOffset;
	/**
	 * Reset to 0 by enter and raised before each phase handler runs.
	 */
	private int phaseTicks;
	/**
	 * Counts seek ticks since the last target was found. Only the menthol doze check reads it, and
	 * hunt resets it.
	 */
	private int waited;
	/**
	 * A float because SpiritMath.ageStep may add non-whole amounts, for example in rain. It is
	 * compared against orders.lifeTicks.
	 */
	private float age;
	/**
	 * Once set, hunt always picks CHASE, so each spirit teases at most once.
	 */
	private boolean teased;

	public HookahSpirit(EntityType<? extends HookahSpirit> type, Level level) {
		super(type, level);
		// No gravity, so the velocity set by the AI is the only thing that moves it.
		this.setNoGravity(true);
		this.xpReward = 0;
	}

	public static AttributeSupplier.Builder createAttributes() {
		// One point of health, although hurt pops the spirit without ever lowering health.
		return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 1.0);
	}

	/** Built mid-cast by {@link SpiritLaunch}. Not added to the level: the caller does that. */
	static HookahSpirit breathe(ServerPlayer owner, SpiritOrders orders, @Nullable LivingEntity looked,
			Vec3 mouth, Vec3 heading, double orbitOffset) {
		HookahSpirit spirit = new HookahSpirit(SpiritRegistry.HOOKAH_SPIRIT.get(), owner.level());
		spirit.owner = owner;
		spirit.ownerId = owner.getUUID();
		spirit.orders = orders;
		spirit.looked = looked;
		spirit.heading = heading.normalize();
		spirit.orbitOffset = orbitOffset;
		// Lowered by half its height so its centre, not its feet, sits on the mouth point.
		spirit.setPos(mouth.x, mouth.y - spirit.getBbHeight() / 2, mouth.z);
		// Turned now so it is drawn along its heading from the first tick.
		spirit.faceHeading();
		spirit.entityData.set(COLOR, orders.color());
		spirit.entityData.set(FACE, orders.face());
		spirit.entityData.set(SILENT, orders.silent());
		return spirit;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(COLOR, 0xCCCCCC);
		builder.define(FACE, (byte) 0);
		builder.define(MOOD, WAITING);
		builder.define(SILENT, false);
	}

	public int color() {
		return this.entityData.get(COLOR);
	}

	public int face() {
		return this.entityData.get(FACE);
	}

	public byte mood() {
		return this.entityData.get(MOOD);
	}

	@Override
	@Nullable
	public UUID getOwnerUUID() {
		return this.ownerId;
	}

	/** Whether this spirit belongs to the given player. */
	public boolean serves(Player player) {
		// False for a spirit with no ownerId, since a player's UUID never equals null.
		return player.getUUID().equals(this.ownerId);
	}

	/** Whether the spirit is mid-pop; counts of live spirits leave these out. */
	public boolean popping() {
		return this.phase == Phase.STRUCK;
	}

	@Override
	public void tick() {
		super.tick();
		// Client side only: one smoke particle every 2 ticks, or every 8 when silent.
		if (this.level().isClientSide && this.tickCount % (this.entityData.get(SILENT) ? 8 : 2) == 0) {
			this.level().addParticle(ModParticles.noteSmoke(this.color()), this.getRandomX(0.3), this.getY(0.5),
					this.getRandomZ(0.3), 0, 0.01, 0);
		}
	}

	@Override
	protected void customServerAiStep() {
		if (!(this.level() instanceof ServerLevel level)) {
			return;
		}
		// A popping spirit ignores page, owner and age. It only counts down to discard.
		if (this.phase == Phase.STRUCK) {
			this.setDeltaMovement(Vec3.ZERO);
			if (++this.phaseTicks >= STRUCK_TICKS) {
				this.discard();
			}
			return;
		}
		// The page is looked up again each tick by spell id, and a null result fades the spirit.
		CompiledPage page = this.orders == null ? null : PageSpells.get(this.orders.spellId());
		if (page == null || this.owner == null || this.owner.isRemoved() || this.owner.level() != this.level()) {
			this.fade(level);
			return;
		}
		// Guarding spirits do not age, so time spent orbiting the owner does not use up their
		// life.
		if (this.phase != Phase.GUARD) {
			this.age += SpiritMath.ageStep(this.level().isRainingAt(this.blockPosition()),
					PageConfig.SPIRIT_RAIN_LIFE_PCT.getAsInt());
		}
		if (this.age >= this.orders.lifeTicks()) {
			this.fade(level);
			return;
		}
		// Raised before dispatch, so a phase's first handled tick sees 1, which is why seek
		// searches on its very first tick.
		this.phaseTicks++;
		switch (this.phase) {
			case LAUNCH -> this.launch(this.owner, this.orders);
			case GUARD -> this.guard(level, this.owner, this.orders);
			case SEEK -> this.seek(this.owner, this.orders);
			case CHASE -> this.chase(level, page, this.owner, this.orders);
			case TEASE -> this.tease(this.owner, this.orders);
			default -> {
			}
		}
		// A handler may have popped the spirit. pop already zeroed motion and set the mood, so the
		// steps below would only overwrite them.
		if (this.phase == Phase.STRUCK) {
			return;
		}
		// Runs after the handler so it checks the motion that handler chose.
		this.keepOutOfWater(this.orders);
		this.faceHeading();
		this.entityData.set(MOOD, this.currentMood(this.orders));
	}

	private void launch(ServerPlayer owner, SpiritOrders orders) {
		// Guarding spirits skip this check. Others may lock onto something within POINT_BLANK on
		// any launch tick.
		LivingEntity close = orders.guardTicks() > 0 ? null
				: SpiritTargets.find(this, owner, this.looked, orders.heals(), POINT_BLANK);
		if (close != null) {
			this.hunt(close, orders);
			return;
		}
		// Math.max keeps a launchTicks of 0 from dividing by zero.
		double slowdown = LAUNCH_SLOWDOWN * this.phaseTicks / Math.max(1, orders.launchTicks());
		this.setDeltaMovement(this.heading.scale(orders.speed() * (1 - slowdown)));
		if (this.phaseTicks >= orders.launchTicks()) {
			// Orders with guard time orbit the owner first, and the rest start seeking at once.
			this.enter(orders.guardTicks() > 0 ? Phase.GUARD : Phase.SEEK);
		}
	}

	private void guard(ServerLevel level, ServerPlayer owner, SpiritOrders orders) {
		this.orbit(owner, orders);
		if (this.phaseTicks >= orders.guardTicks()) {
			this.enter(Phase.SEEK);
			return;
		}
		// A projectile found near the owner is removed and the spirit pops in its place.
		Projectile shot = SpiritTargets.incoming(owner, PageConfig.SPIRIT_GUARD_REACH.get());
		if (shot == null) {
			return;
		}
		// Blocking an incoming shot costs the spirit itself.
		level.sendParticles(ParticleTypes.POOF, shot.getX(), shot.getY(), shot.getZ(), 4, 0.1, 0.1, 0.1, 0.02);
		shot.discard();
		this.pop(level);
	}

	private void seek(ServerPlayer owner, SpiritOrders orders) {
		this.waited++;
		if (this.phaseTicks % SEARCH_EVERY_TICKS == 1) {
			LivingEntity found = SpiritTargets.find(this, owner, this.looked, orders.heals(), orders.search());
			if (found != null) {
				this.hunt(found, orders);
				return;
			}
		}
		// With nothing found, the spirit keeps circling the owner between searches.
		this.orbit(owner, orders);
	}

	private void hunt(LivingEntity found, SpiritOrders orders) {
		this.target = found;
		this.waited = 0;
		// Teasing needs taunt time, a non-healing spirit, a spirit that has not yet teased, and a
		// Mob that can be made to target it.
		boolean teases = !this.teased && orders.tauntTicks() > 0 && !orders.heals() && found instanceof Mob;
		this.enter(teases ? Phase.TEASE : Phase.CHASE);
	}

	private void chase(ServerLevel level, CompiledPage page, ServerPlayer owner, SpiritOrders orders) {
		// Targets are held out to 1.5 times the search range, so with search 16 the spirit lets go
		// past 24.
		if (!this.keepsTarget(owner, orders)) {
			this.loseTarget();
			return;
		}
		Vec3 self = this.center();
		AABB box = this.target.getBoundingBox().inflate(HIT_MARGIN);
		// SpiritMath.turn bends the heading toward the inflated box's centre, limited by
		// orders.turn.
		this.heading = SpiritMath.turn(this.heading, box.getCenter().subtract(self), orders.turn());
		Vec3 step = this.heading.scale(orders.speed());
		// Inside the box or crossing into it this tick.
		if (box.contains(self) || box.clip(self, self.add(step)).isPresent()) {
			this.strike(level, page, owner, orders, this.target);
			return;
		}
		this.setDeltaMovement(step);
	}

	private void tease(ServerPlayer owner, SpiritOrders orders) {
		if (!this.keepsTarget(owner, orders) || !(this.target instanceof Mob mob)) {
			this.loseTarget();
			return;
		}
		// setTarget is called only when the mob is aiming elsewhere, to keep its target pinned on
		// the spirit.
		if (mob.getTarget() != this) {
			mob.setTarget(this);
		}
		// Circle around the mob at its eye level.
		double angle = this.phaseTicks * ORBIT_SPEED * 2 + this.orbitOffset;
		Vec3 eye = mob.getEyePosition();
		this.glide(eye.add(Math.cos(angle) * TEASE_DISTANCE, 0.3, Math.sin(angle) * TEASE_DISTANCE), orders);
		// Faces the mob's eyes rather than the direction of travel that glide just set.
		this.heading = eye.subtract(this.center()).normalize();
		if (this.phaseTicks < orders.tauntTicks()) {
			return;
		}
		// A spirit teases only once; later targets are chased directly.
		this.teased = true;
		this.enter(Phase.CHASE);
	}

	/** The hit. With note effects attached it applies them through {@link PageStrike#hit}; a bare
	* spirit only deals a little damage to foes. Either way the spirit pops. */
	private void strike(ServerLevel level, CompiledPage page, ServerPlayer owner, SpiritOrders orders,
			LivingEntity victim) {
		// The spirit itself is passed as the last context argument, alongside owner, spell and the
		// orders' power.
		CastContext ctx = new CastContext(level, owner, orders.spellId(), page.spell(), orders.power(), this);
		// Pages with heart effects strike with the spirit_strength parameter (default 0.7). Bare
		// pages deal bare_damage (default 2) only to victims accepted as FOE.
		if (!page.hearts().isEmpty()) {
			PageStrike.hit(ctx, page, victim, page.param("spirit_strength", 0.7f));
		} else if (PageTargets.accepts(PageTarget.FOE, owner, victim)) {
			ctx.damage(victim, page.param("bare_damage", 2.0f));
		}
		// The spirit pops whether or not the victim was affected.
		this.pop(level);
	}

	private boolean keepsTarget(ServerPlayer owner, SpiritOrders orders) {
		return this.target != null && SpiritTargets.keeps(this, owner, this.target, orders.heals(),
				orders.search() * KEEP_REACH_SCALE);
	}

	private void loseTarget() {
		this.target = null;
		this.enter(Phase.SEEK);
	}

	private void enter(Phase next) {
		this.phase = next;
		this.phaseTicks = 0;
	}

	private void orbit(ServerPlayer owner, SpiritOrders orders) {
		// The angle uses tickCount, not phaseTicks, so the orbit keeps moving smoothly across
		// phase changes. The bob swings ±0.2 around three quarters of the owner's height.
		double radius = PageConfig.SPIRIT_ORBIT_RADIUS.get();
		double angle = this.tickCount * ORBIT_SPEED + this.orbitOffset;
		double bob = Math.sin(this.tickCount * 0.1 + this.orbitOffset) * 0.2;
		this.glide(owner.position().add(Math.cos(angle) * radius, owner.getBbHeight() * 0.75 + bob,
				Math.sin(angle) * radius), orders);
	}

	/** Moves toward a point at no more than {@code speed} per tick, pointing the heading along the
	* way. */
	private void glide(Vec3 spot, SpiritOrders orders) {
		Vec3 step = spot.subtract(this.center());
		double length = step.length();
		// Clamped to speed: a spot 2 blocks away with speed 0.6 gives a 0.6 step toward it, while
		// a closer spot is reached exactly.
		Vec3 motion = length > orders.speed() ? step.scale(orders.speed() / length) : step;
		// Steps shorter than 0.01 keep the old heading rather than normalising a near-zero vector.
		if (motion.lengthSqr() > 1.0e-4) {
			this.heading = motion.normalize();
		}
		this.setDeltaMovement(motion);
	}

	/** Rises instead of moving into water. */
	private void keepOutOfWater(SpiritOrders orders) {
		Vec3 next = this.center().add(this.getDeltaMovement());
		// The block holding the centre after this tick's motion is tested. Water replaces the
		// motion with a straight rise at half speed.
		if (this.level().getFluidState(BlockPos.containing(next)).is(FluidTags.WATER)) {
			this.setDeltaMovement(0, orders.speed() * 0.5, 0);
		}
	}

	/** Turns yaw and pitch to the heading. */
	private void faceHeading() {
		// Converts radians to degrees, minus 90: heading (0,0,1) gives atan2(1,0) = 90 degrees, so
		// yaw is 0.
		float yaw = (float) (Mth.atan2(this.heading.z, this.heading.x) * 57.295776F) - 90;
		// Negated, so an upward heading gives a negative pitch.
		float pitch = (float) -(Mth.atan2(this.heading.y, this.heading.horizontalDistance()) * 57.295776F);
		this.setYRot(yaw);
		this.setYBodyRot(yaw);
		this.setYHeadRot(yaw);
		this.setXRot(pitch);
	}

	private byte currentMood(SpiritOrders orders) {
		return switch (this.phase) {
			case STRUCK -> HookahSpirit.STRUCK;
			case CHASE, TEASE -> HookahSpirit.HUNTING;
			// Only menthol spirits doze, after 60 waiting ticks outside chase and tease.
			default -> orders.note() == NoteType.MENTHOL && this.waited >= DOZE_AFTER_TICKS
					? HookahSpirit.SLEEPING : HookahSpirit.WAITING;
		};
	}

	private Vec3 center() {
		return this.position().add(0, this.getBbHeight() / 2, 0);
	}

	/** Enters {@link #STRUCK}; {@link #customServerAiStep} disposes of it shortly. */
	private void pop(ServerLevel level) {
		// Motion and mood are set here because customServerAiStep returns before its own mood
		// update once STRUCK.
		this.enter(Phase.STRUCK);
		this.setDeltaMovement(Vec3.ZERO);
		this.entityData.set(MOOD, HookahSpirit.STRUCK);
		boolean silent = this.entityData.get(SILENT);
		Vec3 at = this.center();
		// Silent spirits send 3 smoke and 1 poof particles instead of 14 and 4.
		level.sendParticles(ModParticles.noteSmoke(this.color()), at.x, at.y, at.z, silent ? 3 : 14,
				0.3, 0.3, 0.3, 0.02);
		level.sendParticles(ParticleTypes.POOF, at.x, at.y, at.z, silent ? 1 : 4, 0.15, 0.15, 0.15, 0.02);
		if (!silent) {
			// Orders can be null here, so squeakPitch then receives a null note.
			float pitch = SpiritMath.squeakPitch(this.orders == null ? null : this.orders.note());
			level.playSound(null, at.x, at.y, at.z, SpiritRegistry.POP.get(), SoundSource.PLAYERS, 0.7f, pitch);
		}
	}

	/** The quiet removal: a puff of smoke and no sound. */
	void fade(ServerLevel level) {
		Vec3 at = this.center();
		// Unlike pop, this removes the spirit at once, with no STRUCK ticks and no sound.
		level.sendParticles(ModParticles.noteSmoke(this.color()), at.x, at.y, at.z, 6, 0.2, 0.2, 0.2, 0.01);
		this.discard();
	}

	@Override
	public boolean hurt(DamageSource damageSource, float amount) {
		// Damage is refused on the client, while already popping, or for the ignored damage types.
		if (this.level().isClientSide || this.phase == Phase.STRUCK || this.isInvulnerableTo(damageSource)) {
			return false;
		}
		// While teasing, the teased mob cannot pop the spirit.
		if (this.phase == Phase.TEASE && this.target != null && damageSource.getEntity() == this.target) {
			return false;
		}
		// Any other accepted hit pops the spirit whatever its amount. super.hurt is never called,
		// so health stays untouched.
		if (this.level() instanceof ServerLevel level) {
			this.pop(level);
		}
		return true;
	}

	@Override
	public boolean isInvulnerableTo(DamageSource damageSource) {
		// Walls, falls, cramming and drowning never pop a spirit.
		return super.isInvulnerableTo(damageSource)
				|| damageSource.is(DamageTypes.IN_WALL)
				|| damageSource.is(DamageTypes.FALL)
				|| damageSource.is(DamageTypes.CRAMMING)
				|| damageSource.is(DamageTypes.DROWN)
				|| damageSource.is(DamageTypes.FLY_INTO_WALL);
	}

	@Override
	public void travel(Vec3 travelVector) {
		// Ignores the travel vector, friction and gravity, and moves exactly by the velocity the
		// AI step set.
		if (this.isControlledByLocalInstance()) {
			this.move(MoverType.SELF, this.getDeltaMovement());
		}
	}

	@Override
	protected void pushEntities() {
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	@Override
	public boolean isAffectedByPotions() {
		return false;
	}

	@Override
	public boolean canBeLeashed() {
		return false;
	}

	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return false;
	}
}

package net.norralix.quasium.smokelands.sultan;

import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.particle.ModParticles;
import net.norralix.quasium.smokelands.SmokelandsConfig;
import net.norralix.quasium.smokelands.SmokelandsSounds;
import net.norralix.quasium.smokelands.storm.CinderStorm;

import org.jetbrains.annotations.Nullable;

/**
 * The Sultan of Smoke boss. He hovers above his throne, fights the players inside his arena through
 * {@link SultanFight}, and can be doused while burnt out to stun him.
 */
public class SultanOfSmoke extends Monster
{
	/**
	 * Synced flag bits the boss's clients paint from.
	 */
	public static final int INHALING = 1, BURNT_OUT = 2, STUNNED = 4;

	/**
	 * Holds the INHALING, BURNT_OUT and STUNNED bits as one byte. Only syncFight writes it, and
	 * flag() reads it on either side.
	 */
	private static final EntityDataAccessor<Byte> FLAGS = SynchedEntityData.defineId(SultanOfSmoke.class, EntityDataSerializers.BYTE);

	/**
	 * Hover height above the throne and roaming leash.
	 */
	private static final double HOVER = 2.5, ROAM = 10.0;

	/**
	 * Health regained per second out of combat.
	 */
	private static final float CALM_HEAL_PER_SECOND = 2.0f;

	private static final int XP = 300;

	private final ServerBossEvent bossBar = new ServerBossEvent(getDisplayName(), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);

	private final EnumSet<SultanVows.Vow> vows = EnumSet.noneOf(SultanVows.Vow.class);

	/**
	 * Starts from the configured rules. vow() and loading replace it with a new fight built from
	 * the vow rules.
	 */
	private SultanFight fight = new SultanFight(rules());

	@Nullable
	private BlockPos home;

	public SultanOfSmoke(EntityType<? extends SultanOfSmoke> type, Level level)
	{
		super(type, level);
		setNoGravity(true);
		xpReward = XP;
		bossBar.setPlayBossMusic(true);
		bossBar.setDarkenScreen(true);
		// Max health comes from the config, overriding the attribute default.
		getAttribute(Attributes.MAX_HEALTH).setBaseValue(SmokelandsConfig.SULTAN_HEALTH.get());
		// Runs after the config base value is set, so he spawns at the configured maximum rather
		// than the attribute's 300.
		setHealth(getMaxHealth());
	}

	/**
	 * Base attributes of the boss.
	 */
	public static AttributeSupplier.Builder createAttributes()
	{
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 300.0)
				.add(Attributes.ARMOR, 6.0)
				.add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
				.add(Attributes.FOLLOW_RANGE, 64.0)
				.add(Attributes.MOVEMENT_SPEED, 0.2);
	}

	/**
	 * The configured duel knobs.
	 */
	public static SultanFight.Rules rules()
	{
		// Config values in seconds become ticks at 20 per second, so 5 seconds gives 100 ticks.
		// The phase percentages are passed through unchanged.
		return new SultanFight.Rules(
				SmokelandsConfig.PHASE_TWO_PCT.get(),
				SmokelandsConfig.PHASE_THREE_PCT.get(),
				SmokelandsConfig.RING_INTERVAL_SECONDS.get() * 20,
				SmokelandsConfig.INHALE_INTERVAL_SECONDS.get() * 20,
				SmokelandsConfig.INHALE_SECONDS.get() * 20,
				SmokelandsConfig.CLOUD_INTERVAL_SECONDS.get() * 20,
				SmokelandsConfig.SUMMON_INTERVAL_SECONDS.get() * 20,
				SmokelandsConfig.BURNOUT_INTERVAL_SECONDS.get() * 20,
				SmokelandsConfig.VULNERABLE_SECONDS.get() * 20,
				SmokelandsConfig.STUN_SECONDS.get() * 20);
	}

	/**
	 * Places him above {@code throne} and remembers it as his leash.
	 */
	public void settleAt(BlockPos throne)
	{
		this.home = throne.immutable();
		// Centres him on the throne block and places him HOVER (2.5) blocks above its floor.
		moveTo(throne.getX() + 0.5, throne.getY() + HOVER, throne.getZ() + 0.5, 0.0f, 0.0f);
	}

	/**
	 * The leash anchor (the throne's floor pos), falling back to where he stands.
	 */
	public BlockPos home()
	{
		// Until settleAt, loading or the first fightTick sets home, the leash and arena follow his
		// own position.
		return home == null ? blockPosition() : home;
	}

	public SultanFight fight()
	{
		return fight;
	}

	/**
	 * Applies a fresh vow set, restarts the fight with its rules and re-flavours the boss bar.
	 */
	public void vow(Set<SultanVows.Vow> taken)
	{
		vows.clear();
		vows.addAll(taken);
		// Builds a new fight, so any phase or timers in progress start over.
		this.fight = new SultanFight(SultanVows.rules(vows));
		// The name key ends in the vow count, e.g. "quasium.sultan.vows.2".
		bossBar.setName(vows.isEmpty() ? getDisplayName() : Component.translatable("quasium.sultan.vows." + vows.size(), getDisplayName()));
		bossBar.setColor(SultanVows.all(vows) ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.PURPLE);
	}

	public Set<SultanVows.Vow> vows()
	{
		// Read-only view of the live set, so later vow() calls show through it.
		return Collections.unmodifiableSet(vows);
	}

	public ServerBossEvent bossBar()
	{
		return bossBar;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder)
	{
		super.defineSynchedData(builder);
		builder.define(FLAGS, (byte) 0);
	}

	/**
	 * -- SYNCED STATE -------------------------------------------------------------
	 */

	/**
	 * Reads one of the synced flag bits on either side.
	 */
	public boolean flag(int flag)
	{
		return (entityData.get(FLAGS) & flag) != 0;
	}

	void syncFight()
	{
		// Rebuilt from scratch each call, so a bit clears as soon as its fight state ends.
		int flags = (fight.inhaling() ? INHALING : 0)
				| (fight.vulnerable() ? BURNT_OUT : 0)
				| (fight.stunned() ? STUNNED : 0);
		entityData.set(FLAGS, (byte) flags);
	}

	/**
	 * Health as a percentage, 0..100.
	 */
	public float healthPct()
	{
		// For example, 150 of 300 health gives 50.0.
		return getHealth() * 100f / getMaxHealth();
	}

	/**
	 * -- ARENA ---------------------------------------------------------------------
	 */

	/**
	 * The arena box around his home.
	 */
	public AABB arena()
	{
		double r = SmokelandsConfig.ARENA_RADIUS.get();
		// The home block grown by r sideways and r/2 up and down. With r = 20 the box is 41 × 21 ×
		// 41.
		return new AABB(home()).inflate(r, r / 2.0, r);
	}

	/**
	 * Living players inside the arena that are neither spectators nor in creative.
	 */
	public List<ServerPlayer> arenaPlayers()
	{
		if (!(level() instanceof ServerLevel level))
		{
			return List.of();
		}
		AABB arena = arena();
		// Tests the player's feet position, and only looks at players in this level.
		return level.getPlayers(player -> player.isAlive() && !player.isSpectator() && !player.isCreative() && arena.contains(player.position()));
	}

	@Nullable
	private ServerPlayer nearest(List<ServerPlayer> foes)
	{
		// Compares squared distances. Returns null when there are no foes.
		return foes.stream().min(Comparator.comparingDouble(player -> player.distanceToSqr(this))).orElse(null);
	}

	/**
	 * -- CLIENT TICK ---------------------------------------------------------------
	 */
	@Override
	public void aiStep()
	{
		super.aiStep();
		if (level().isClientSide)
		{
			aura();
		}
	}

	/**
	 * Smoke or flame overhead and drifting note smoke in the ring colour.
	 */
	private void aura()
	{
		double top = getY() + getBbHeight() * 1.05;
		if (flag(BURNT_OUT))
		{
			level().addParticle(ParticleTypes.LARGE_SMOKE, getRandomX(0.4), top, getRandomZ(0.4), 0.0, 0.06, 0.0);
		}
		else if (random.nextInt(3) == 0)
		{
			level().addParticle(ParticleTypes.SMALL_FLAME, getRandomX(0.3), top, getRandomZ(0.3), 0.0, 0.02, 0.0);
		}
		level().addParticle(ModParticles.noteSmoke(SultanRing.COLOR), getRandomX(0.9), getY() + random.nextDouble() * getBbHeight(), getRandomZ(0.9), 0.0, 0.01, 0.0);
	}

	/**
	 * -- SERVER AI -----------------------------------------------------------------
	 */
	@Override
	protected void customServerAiStep()
	{
		super.customServerAiStep();
		fightTick(arenaPlayers());
	}

	/**
	 * One brain beat over {@code foes}: advance the fight machine, perform the chosen moves and sync state. Returns the moves
	 * taken (empty out of combat, where he heals instead).
	 */
	public List<SultanFight.Move> fightTick(List<ServerPlayer> foes)
	{
		if (home == null)
		{
			// Pins home on the first tick, so an unsettled boss stops dragging his arena along
			// with him.
			home = blockPosition();
		}
		// Runs before the no-target return, so an empty foe list clears the bar for everyone.
		updateBossBar(foes);
		ServerPlayer target = nearest(foes);
		setTarget(target);
		hover(target);
		if (target == null)
		{
			// Nobody to fight: regenerate once per second.
			if (tickCount % 20 == 0 && getHealth() < getMaxHealth())
			{
				heal(CALM_HEAL_PER_SECOND);
			}
			return List.of();
		}
		// The Ash vow keeps the cinder storm raging during the fight.
		if (vows.contains(SultanVows.Vow.ASH) && level() instanceof ServerLevel level)
		{
			// Reached only while he has a target, so the storm is kept up only during combat.
			CinderStorm.of(level).keepRaging(level);
		}
		List<SultanFight.Move> moves = fight.tick(healthPct());
		for (SultanFight.Move move : moves)
		{
			// Moves run in the order the fight returned them, aimed at the nearest foe.
			SultanAttacks.perform(this, move, target, foes);
		}
		if (fight.inhaling())
		{
			// Pulls every tick for as long as the fight reports inhaling.
			SultanAttacks.pull(this, foes);
		}
		// Syncs after the moves, so clients see this tick's state changes.
		syncFight();
		return moves;
	}

	/**
	 * Hovers over the throne with a lazy bob, drifting toward the target within the roaming leash; barely moves while stunned.
	 */
	private void hover(@Nullable Player target)
	{
		Vec3 centre = Vec3.atBottomCenterOf(home());
		Vec3 aim = centre;
		if (target != null && !fight.stunned())
		{
			// Only the horizontal offset counts; the height is always set from the throne.
			Vec3 toward = target.position().subtract(centre).multiply(1.0, 0, 1.0);
			// Beyond ROAM he aims at the 10-block leash edge. Within it he goes 60% of the way, so
			// a foe 5 blocks out gives an aim 3 blocks out.
			aim = centre.add(toward.length() > ROAM ? toward.normalize().scale(ROAM) : toward.scale(0.6));
			lookAt(target, 30.0f, 30.0f);
			yBodyRot = getYRot();
		}
		// Bob of ±0.4 blocks with a period of about 126 ticks (2π / 0.05).
		double bob = Math.sin(tickCount * 0.05) * 0.4;
		Vec3 wanted = new Vec3(aim.x, centre.y + HOVER + bob, aim.z);
		// Closes 4% of the gap per tick, so a 2-block gap gives a 0.08 step.
		Vec3 step = wanted.subtract(position()).scale(0.04);
		// Speed cap per tick: 0.25 normally, 0.02 while stunned.
		double cap = fight.stunned() ? 0.02 : 0.25;
		setDeltaMovement(step.length() > cap ? step.normalize().scale(cap) : step);
	}

	/**
	 * The boss bar shows his health and is shown to exactly the current foes.
	 */
	private void updateBossBar(List<ServerPlayer> foes)
	{
		bossBar.setProgress(getHealth() / getMaxHealth());
		Set<ServerPlayer> wanted = new HashSet<>(foes);
		// Copied because removePlayer changes the set being walked.
		for (ServerPlayer seen : List.copyOf(bossBar.getPlayers()))
		{
			// remove() is true for players who already see the bar. Whoever stays in wanted is new
			// and gets added below.
			if (!wanted.remove(seen))
			{
				bossBar.removePlayer(seen);
			}
		}
		wanted.forEach(bossBar::addPlayer);
	}

	/**
	 * -- HURT, DOUSING & DEATH ------------------------------------------------------
	 */

	/**
	 * His own damage, his rings and attackers outside the arena can't touch him. A dew splash that douses him, or any hit
	 * while stunned, deals multiplied damage.
	 */
	@Override
	public boolean hurt(DamageSource source, float amount)
	{
		Entity attacker = source.getEntity();
		// Rings credit the sultan as owner, and a ring as the direct entity is refused as well.
		if (attacker == this || source.getDirectEntity() instanceof SultanRing)
		{
			return false;
		}
		// Only attackers standing outside the arena are refused. Damage with no attacker still
		// goes through.
		if (attacker != null && !arena().contains(attacker.position()))
		{
			if (attacker instanceof ServerPlayer player)
			{
				player.displayClientMessage(Component.translatable("quasium.sultan.out_of_reach"), true);
			}
			return false;
		}
		// A splash that douses him and a hit while stunned each apply the multiplier, but the else
		// keeps it from stacking.
		if (SultanEvents.dewSplasher(source) instanceof ServerPlayer player && douse(player))
		{
			amount *= SmokelandsConfig.STUN_DAMAGE_MULTIPLIER.get();
		}
		else if (fight.stunned())
		{
			amount *= SmokelandsConfig.STUN_DAMAGE_MULTIPLIER.get();
		}
		return super.hurt(source, amount);
	}

	/**
	 * Using dew on him while he's burnt out douses him and pours the dew out.
	 */
	@Override
	protected InteractionResult mobInteract(Player player, InteractionHand hand)
	{
		ItemStack held = player.getItemInHand(hand);
		if (!SultanEvents.isDew(held))
		{
			return super.mobInteract(player, hand);
		}
		// PASS when he isn't burnt out, so the dew is not poured.
		if (!fight.vulnerable())
		{
			return InteractionResult.PASS;
		}
		if (player instanceof ServerPlayer server && douse(server))
		{
			// Dew is poured only when the douse took on the server. The client just reports
			// success.
			SultanEvents.pour(server, held);
		}
		return InteractionResult.sidedSuccess(level().isClientSide);
	}

	/**
	 * Douses him if the fight allows it, stunning him. Returns whether the douse took.
	 */
	public boolean douse(ServerPlayer by)
	{
		if (!fight.douse())
		{
			return false;
		}
		SultanAttacks.stunned(this, by);
		// Syncs at once, so clients see the stun without waiting for the next AI tick.
		syncFight();
		return true;
	}

	@Override
	protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit)
	{
		super.dropCustomDeathLoot(level, source, recentlyHit);
		// Loot goes to whoever is in the arena at the moment of death.
		SultanRewards.drop(this, level);
	}

	@Override
	public void die(DamageSource source)
	{
		super.die(source);
		if (level() instanceof ServerLevel level)
		{
			SultanRewards.defeated(this, level);
		}
	}

	@Override
	public void remove(RemovalReason reason)
	{
		super.remove(reason);
		// Only DISCARDED is handled here. A kill goes through die(), which records the defeat
		// instead.
		if (reason == RemovalReason.DISCARDED && level() instanceof ServerLevel level)
		{
			// Discarded rather than killed: the arena forgets him.
			SultanArena.of(level).forget(home());
		}
	}

	/**
	 * -- TRACKING ------------------------------------------------------------------
	 */
	@Override
	public void stopSeenByPlayer(ServerPlayer player)
	{
		super.stopSeenByPlayer(player);
		// The next fightTick adds the player back if they are still a foe in range.
		bossBar.removePlayer(player);
	}

	/**
	 * -- NBT -----------------------------------------------------------------------
	 */
	@Override
	public void addAdditionalSaveData(CompoundTag tag)
	{
		super.addAdditionalSaveData(tag);
		// Saves home(), so an unset home is stored as his current position.
		tag.put("Home", NbtUtils.writeBlockPos(home()));
		tag.putInt("Vows", SultanVows.mask(vows));
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag)
	{
		super.readAdditionalSaveData(tag);
		NbtUtils.readBlockPos(tag, "Home").ifPresent(pos -> home = pos);
		// vow() is always called, even with an empty mask, so the fight restarts from vow rules
		// after loading. Fight progress is not saved.
		vow(SultanVows.of(tag.getInt("Vows")));
	}

	/**
	 * -- MOB BOOKKEEPING ------------------------------------------------------------
	 * <p>
	 * No poison, no despawning, no portals, no pushing and no fall damage.
	 */
	@Override
	public boolean canBeAffected(MobEffectInstance effect)
	{
		return !effect.is(MobEffects.POISON) && super.canBeAffected(effect);
	}

	@Override
	public boolean removeWhenFarAway(double distance)
	{
		return false;
	}

	@Override
	public boolean requiresCustomPersistence()
	{
		return true;
	}

	@Override
	public boolean canUsePortal(boolean allowPassengers)
	{
		return false;
	}

	@Override
	public boolean isPushable()
	{
		return false;
	}

	@Override
	public boolean causeFallDamage(float distance, float multiplier, DamageSource source)
	{
		return false;
	}

	@Override
	protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos)
	{
		// No fall distance tracking.
	}

	/**
	 * -- SOUNDS --------------------------------------------------------------------
	 */
	@Override
	protected SoundEvent getHurtSound(DamageSource source)
	{
		return SmokelandsSounds.SULTAN_HURT.get();
	}

	@Override
	protected SoundEvent getDeathSound()
	{
		return SmokelandsSounds.SULTAN_STUN.get();
	}

	@Override
	protected float getSoundVolume()
	{
		return 2.0f;
	}

	@Override
	public boolean isPersistenceRequired()
	{
		return true;
	}

}

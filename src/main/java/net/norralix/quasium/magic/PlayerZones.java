package net.norralix.quasium.magic;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.Config;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.network.ZoneStatePacket;

/**
 * The aroma zone each player is standing in, tracked server-side.
 * <p>
 * Reports offer a tier, an earned tier, a flavor and a colour; the tier decides the mechanics below
 * (cast discount, holding without a cough, kaif bonus and the periodic buffs). The discount and bonus
 * come from the server config, not from the report.
 */
public final class PlayerZones
{
	/** The top tier. */
	public static final int NIRVANA = 3;

	/** How many ticks a zone mark stays standing after its last report. */
	private static final int MARK_TTL_TICKS = 25;

	/** Duration of the resistance effect granted at the top tier. */
	private static final int EFFECT_TICKS = 140;

	private record Mark(int tier, int earned, String flavor, int color, long until)
	{
	}

	/**
	 * These maps keep entries until forget is called for that player.
	 */
	private static final Map<UUID, Mark> MARKS = new HashMap<>();

	/** The tier last pushed to each player's client, so the state packet fires only on change. */
	private static final Map<UUID, Integer> SYNCED_TIER = new HashMap<>();

	/** The earned tier each player was last credited for. */
	private static final Map<UUID, Integer> EARNED_TIER = new HashMap<>();

	/** The fraction of a kaif unit each player is owed, carried between whiffs so the bonus is exact. */
	private static final Map<UUID, Float> KAIF_REMAINDER = new HashMap<>();

	private PlayerZones()
	{
	}

	/** Records a zone report for the player: the tier, the earned tier, the flavor and the colour. */
	public static void offer(Player player, int tier, int earned, String flavor, int color, long gameTime)
	{
		Mark current = MARKS.get(player.getUUID());
		// A report of equal or higher tier always replaces the mark and restarts its lifetime. For
		// example, a tier-3 mark lasting until tick 125 ignores a tier-2 report at tick 110 but
		// takes one at tick 126.
		if (current != null && current.until >= gameTime && current.tier > tier)
			return; // a live stronger mark is not replaced by a weaker report until it lapses

		MARKS.put(player.getUUID(), new Mark(tier, earned, flavor, color, gameTime + MARK_TTL_TICKS));
	}

	/** The player's tier right now, or 0 outside every zone (and once the last mark lapsed). */
	public static int tier(Player player)
	{
		Mark mark = MARKS.get(player.getUUID());
		// The end tick is inclusive: a mark offered at tick t lasts through tick t + 25.
		return mark != null && mark.until >= player.level().getGameTime() ? mark.tier : 0;
	}

	/** How much cheaper casting is right now ({@code 0} when not standing in a zone). */
	public static int castDiscountPct(Player player)
	{
		return tier(player) > 0 ? Config.ZONE_CAST_DISCOUNT_PCT.getAsInt() : 0;
	}

	/** Whether the player holds without coughing: from tier 2 up. */
	public static boolean holdsWithoutCough(Player player)
	{
		return tier(player) >= 2;
	}

	/** Adds the configured kaif bonus to an amount from tier 2 up, carrying the fractional part so the
	 *  percentage stays exact across calls. */
	public static int boostKaif(Player player, int whole)
	{
		// The remainder is not cleared when the player drops below tier 2; it carries over to the
		// next zone.
		if (whole <= 0 || tier(player) < 2)
			return whole;

		UUID id = player.getUUID();
		// With a 15% bonus, whole 10 gives owed 1.5, so the bonus is 1 and 0.5 carries. The next
		// 10 gives owed 2.0 and a bonus of 2.
		float owed = KAIF_REMAINDER.getOrDefault(id, 0.0f)
				+ whole * Config.ZONE_KAIF_BONUS_PCT.getAsInt() / 100.0f;
		int bonus = (int) owed;
		KAIF_REMAINDER.put(id, owed - bonus);

		return whole + bonus;
	}

	/**
	 * Runs every 10 ticks: syncs the tier to the client, credits earned tiers, and every 100 ticks
	 * applies the zone's buffs.
	 */
	public static void tick(ServerPlayer player)
	{
		long now = player.level().getGameTime();
		// The 100-tick buff step is a multiple of 10, so it always lands on a tick that gets past
		// this check.
		if (now % 10 != 0)
			return;

		int tier = tier(player);
		Mark mark = MARKS.get(player.getUUID());

		// The state packet fires only when the tier changes.
		int synced = SYNCED_TIER.getOrDefault(player.getUUID(), 0);
		if (tier != synced)
		{
			SYNCED_TIER.put(player.getUUID(), tier);
			// A lapsed mark can still be present, so tier 0 may be sent together with that stale
			// colour.
			PacketDistributor.sendToPlayer(player, new ZoneStatePacket(tier, mark == null ? 0 : mark.color()));
		}

		// When the earned tier changes, every tier up to it fires its own trigger.
		int earned = tier == 0 ? 0 : mark.earned();
		int reached = EARNED_TIER.getOrDefault(player.getUUID(), 0);
		if (earned != reached)
		{
			EARNED_TIER.put(player.getUUID(), earned);
			// Any change re-fires every trigger from 1 up to the new earned tier, even a drop. A
			// drop to 0 fires none, and a later return fires them all again.
			for (int tierUp = 1; tierUp <= earned; tierUp++)
				SmokecraftTrigger.fire(player, "zone_" + tierUp);
		}

		if (tier == 0 || now % 100 != 0)
			return;

		if (tier >= 2)
			AromaEffects.apply(player, mark.flavor());

		if (tier >= NIRVANA)
		{
			// 140 ticks outlasts the 100-tick period, so resistance stays unbroken while the
			// player remains at the top tier.
			player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, EFFECT_TICKS, 0, true, false, true));
			AromaEffects.feed(player, now);
		}
	}

	/** Drops all of a player's state. */
	public static void forget(UUID playerId)
	{
		MARKS.remove(playerId);
		SYNCED_TIER.remove(playerId);
		EARNED_TIER.remove(playerId);
		KAIF_REMAINDER.remove(playerId);
	}
}

package net.norralix.quasium.magic;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.Config;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.mind.MindRegistry;
import net.norralix.quasium.mind.MindStats;
import net.norralix.quasium.mind.Perception;
import net.norralix.quasium.sound.ModSoundEvents;

import org.jetbrains.annotations.Nullable;

/**
 * The Lens scan, shared by item and entity scans so the rules live in one place.
 * <p>
 * A scan needs enough KAIF to be made, files the scanned profile onto the player's list and pays
 * insight only for the first look at a note that is not {@link DerivedNotes derived}.
 */
public final class NoteScanner
{
	/** What kind of thing was scanned: decides the KAIF needed and the insight a find is worth. */
	public enum Kind
	{
		/**
		 * Only MOB has its own KAIF threshold; ITEM and BLOCK both use the item threshold.
		 */
		ITEM,
		BLOCK,
		MOB
	}

	/** The "Scholar" advancement event, a cumulative count instead of a one-shot. */
	public static final String SCHOLAR_EVENT = "notes_100";

	/** How many notes a player must have filed by hand (derived notes do not count) to be a scholar. */
	public static final int SCHOLAR_NOTES = 100;

	private NoteScanner()
	{
	}

	/** Scans an item stack; empty stacks are ignored. */
	public static void scanItem(ServerPlayer player, ItemStack stack, Kind kind)
	{
		if (stack.isEmpty())
			return;

		scan(player, NoteProfiles.forStack(stack), kind, stack.getHoverName());
	}

	/** Scans a living thing. */
	public static void scanEntity(ServerPlayer player, LivingEntity entity)
	{
		scan(player, NoteProfiles.forEntity(entity.getType()), Kind.MOB, entity.getName());
	}

	private static void scan(ServerPlayer player,
			@Nullable Map.Entry<ResourceLocation, NoteProfile> profile,
			Kind kind, Component name)
	{
		// The scan is refused when the player has too little KAIF, and the player is told why.
		int kaifNeeded = kind == Kind.MOB ? Config.SCAN_KAIF_MOB.getAsInt() : Config.SCAN_KAIF_ITEM.getAsInt();
		// KAIF is only compared against the threshold here; nothing in this method takes any away.
		if (PlayerKaifData.getKaifValue(player) < kaifNeeded)
		{
			player.displayClientMessage(Component.translatable("quasium.message.quasium_ore.low_kaif"), true);
			return;
		}

		// Every scan is reported, even those that find nothing.
		Perception.scanned(player, kind == Kind.MOB);

		// An unknown thing has already been counted by Perception above, but nothing is filed and
		// no sound plays.
		if (profile == null)
		{
			player.displayClientMessage(Component.translatable("quasium.scan.nothing", name), true);
			return;
		}

		String profileId = profile.getKey().toString();
		// The result drives both the sound choice and the first-look rewards below.
		boolean first = PlayerMagicData.addScanned(player, profileId);
		player.displayClientMessage(
				Component.translatable("quasium.scan.result", name, profile.getValue().describe()), false);
		player.level().playSound(null, player.blockPosition(),
				first ? MindRegistry.SCAN_REVEAL.get() : ModSoundEvents.SCANNER_PING.get(),
				SoundSource.PLAYERS, 0.8F, 1.0F);

		// Fired on every scan, not just the first, since it is a cumulative count of hand-made notes.
		if (handMadeScanned(player) >= SCHOLAR_NOTES)
			SmokecraftTrigger.fire(player, SCHOLAR_EVENT);

		// The NOTES_OPENED stat and the "scan" triggers follow the same rule as insight: first
		// look and not derived.
		if (first && !DerivedNotes.isDerived(profileId))
		{
			MindStats.award(player, MindRegistry.NOTES_OPENED, 1);

			// Insight only for the first look at a note that is not derived.
			int insight = insightFor(kind);
			int gained = PlayerMagicData.addInsight(player, insight);
			// addInsight may grant less than asked, so the message appears only when something was
			// actually gained.
			if (gained > 0)
				player.displayClientMessage(
						Component.translatable("quasium.scan.insight", gained, PlayerMagicData.getInsight(player))
								.withStyle(ChatFormatting.LIGHT_PURPLE),
						false);

			SmokecraftTrigger.fire(player, "scan");
			if (kind == Kind.MOB)
				SmokecraftTrigger.fire(player, "scan_mob");
		}
	}

	/**
	 * The scholar count: scanned notes excluding derived ones.
	 */
	public static long handMadeScanned(ServerPlayer player)
	{
		// This walks the whole scanned list on every successful scan, so its cost grows with the
		// player's notes.
		return PlayerMagicData.getScanned(player).stream().filter(note -> !DerivedNotes.isDerived(note)).count();
	}

	/** What a filed find is worth, by what kind of thing it was. */
	private static int insightFor(Kind kind)
	{
		// The switch has no default, so a new Kind will not compile until it gets a case here.
		return switch(kind)
		{
			case ITEM -> Config.INSIGHT_PER_ITEM.getAsInt();
			case BLOCK -> Config.INSIGHT_PER_BLOCK.getAsInt();
			case MOB -> Config.INSIGHT_PER_MOB.getAsInt();
		};
	}
}

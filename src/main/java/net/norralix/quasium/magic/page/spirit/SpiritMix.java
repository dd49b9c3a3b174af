package net.norralix.quasium.magic.page.spirit;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.selection.genetics.Genetics;
import net.norralix.quasium.selection.quality.LeafQuality;

import org.jetbrains.annotations.Nullable;

/**
 * The spirit mix item and the star count of the spirit mix each player last inhaled.
 */
public final class SpiritMix {
	public static final String TOKEN = "spirit_mix";
	public static final String BASE = "spirit";

	/**
	 * The tobacco weight of the spirit mix.
	 */
	public static final int WEIGHT = 30;
	/**
	 * The tobacco damage of the spirit mix.
	 */
	public static final float STRENGTH = 0.9f;
	/**
	 * The research tied to the spirit mix.
	 */
	public static final ResourceLocation RESEARCH = ResourceLocation.fromNamespaceAndPath("quasium",
			"research_mirror_spiritism");

	/**
	 * Prefix of the essence flavour; the star count follows it.
	 */
	private static final String FLAVOR = "spirit_";

	/**
	 * The stars of the spirit mix each player last inhaled.
	 */
	private static final Map<UUID, Integer> INHALED = new ConcurrentHashMap<>();

	private SpiritMix() {
	}

	public static String flavor(int stars) {
		// Example: 3 stars gives "spirit_3". starsOf reads back only the last character of this
		// string.
		return FLAVOR + Genetics.clamp(stars);
	}

	/**
	 * A spirit mix stack of the given leaf quality.
	 *
	 * @param leafQuality the star count, clamped
	 * @return the populated stack
	 */
	public static ItemStack pack(int leafQuality) {
		int stars = Genetics.clamp(leafQuality);
		ItemStack pack = new ItemStack(SpiritRegistry.SPIRIT_MIX.get());
		pack.set(ModDataComponents.ESSENCE_TYPE.get(), flavor(stars));
		pack.set(SelectionRegistry.LEAF_QUALITY.get(), stars);
		pack.set(SelectionRegistry.KAIF_PCT.get(), LeafQuality.kaifPct(stars));
		return pack;
	}

	/**
	 * Record the best spirit mix in the bowl the player inhaled from, or forget it if the bowl holds none.
	 *
	 * @param player the player inhaling
	 * @param bowl   the bowl inhaled from
	 * @return whether the bowl held spirit mix
	 */
	public static boolean inhaled(ServerPlayer player, ItemStack bowl) {
		// Null when the bowl has no contents component; stars(null) then gives 0.
		ModDataComponents.HookahBowlContents bowlContents = bowl.get(ModDataComponents.HOOKAH_BOWL_CONTENTS.get());
		int stars = stars(bowlContents);
		// A bowl without spirit mix clears the record, so stars(player) falls back to 0 instead of
		// keeping an earlier value.
		if (stars <= 0) {
			INHALED.remove(player.getUUID());
			return false;
		}
		INHALED.put(player.getUUID(), stars);
		return true;
	}

	/**
	 * The star count of the spirit mix a player last inhaled, or 0 if none is recorded.
	 *
	 * @param player the player
	 * @return the recorded stars
	 */
	public static int stars(ServerPlayer player) {
		return INHALED.getOrDefault(player.getUUID(), 0);
	}

	/**
	 * Entries otherwise stay in the map until that player next inhales from a bowl without spirit
	 * mix.
	 */
	public static void forget(UUID playerId) {
		INHALED.remove(playerId);
	}

	/**
	 * Read a spirit mix out of one bowl's mixed groups.
	 *
	 * @param contents the bowl contents;
	 *                 null if empty
	 * @return the stars of the best spirit load, or 0
	 */
	static int stars(@Nullable ModDataComponents.HookahBowlContents contents) {
		if (contents == null) return 0;

		int best = 0;
		// Several slots may point at one group. The max makes the repeats harmless.
		for (int gid : contents.slotAssignments().values()) {
			// Group ids outside the list are skipped rather than throwing
			// IndexOutOfBoundsException.
			if (gid < 0 || gid >= contents.groups().size()) continue;
			ModDataComponents.BowlTobaccoGroup group = contents.groups().get(gid);
			// Only self-mixed groups whose base is "spirit" count.
			if (!group.isSelfMixed() || !BASE.equals(group.base())) continue;
			best = Math.max(best, starsOf(group.flavor()));
		}
		return best;
	}

	/**
	 * The star count is the flavour's last digit, clamped.
	 */
	static int starsOf(String flavor) {
		// An empty flavour or a non-digit last character gives −1, and the clamp decides what that
		// becomes. Example: "spirit_4" gives 4.
		int digit = flavor.isEmpty() ? -1 : Character.digit(flavor.charAt(flavor.length() - 1), 10);
		return Genetics.clamp(digit);
	}
}

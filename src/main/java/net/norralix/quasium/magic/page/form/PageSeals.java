package net.norralix.quasium.magic.page.form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.norralix.quasium.magic.Spell;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.magic.page.SpellPage;
import net.norralix.quasium.magic.page.SpellTetradItem;
import net.norralix.quasium.magic.page.TetradContents;
import net.norralix.quasium.mind.research.Research;

/**
 * Keeps a caster's tetrads holding a seal for every hidden spell they know.
 *
 * <p>The hidden spells the caster knows are taken from {@link Research#knownSpells}, and a seal for
 * each is written into a free slot of every carried tetrad that does not hold it yet.
 */
@EventBusSubscriber(modid = "quasium")
public final class PageSeals {

	/*
	 * How often each caster is examined for a newly known hidden spell.
	 */
	private static final int CHECK_EVERY_TICKS = 20;

	/** The hidden spells each caster's tetrads have already been given a seal for. */
	private static final Map<UUID, Set<ResourceLocation>> DELIVERED = new HashMap<>();

	private PageSeals() {
	}

	/** Every hidden spell the caster knows, in the order the caster's known spells are listed. */
	public static Set<ResourceLocation> knownHidden(ServerPlayer player) {
		// Ordered and free of duplicates, so seals are written in the order research lists them.
		Set<ResourceLocation> hidden = new LinkedHashSet<>();
		for (ResourceLocation id : Research.knownSpells(player)) {
			Spell spell = Spells.registered(id);
			if (spell != null && spell.hidden()) {
				hidden.add(id);
			}
		}
		return hidden;
	}

	/**
	 * Write a seal for each of the given spells into every tetrad the caster carries, skipping tetrads
	 * that already hold that seal.
	 *
	 * <p>Returns the spells a seal was actually written for — somewhere. A spell every tetrad already
	 * holds, or one no carried tetrad has room for, is absent.
	 */
	public static Set<ResourceLocation> deliver(ServerPlayer player, Collection<ResourceLocation> seals) {
		Set<ResourceLocation> placed = new LinkedHashSet<>();
		// No seals means no inventory scan and no messages.
		if (seals.isEmpty()) {
			return placed;
		}

		// Searches the main inventory and the offhand only.
		Stream.concat(player.getInventory().items.stream(), player.getInventory().offhand.stream())
				.filter(stack -> stack.getItem() instanceof SpellTetradItem)
				// `fill` writes its result back to the stack itself.
				.forEach(tetrad -> placed.addAll(fill(tetrad, seals)));

		// Speak once per spell, not per tetrad.
		placed.forEach(seal -> player.displayClientMessage(
				Component.translatable("quasium.page.seal_added", Spell.displayName(seal)), false));

		return placed;
	}

	/**
	 * Fill a single tetrad's free slots with seals for the given spells that it does not already hold.
	 *
	 * <p>Stops when the tetrad is full, so no existing page is ever overwritten.
	 */
	public static List<ResourceLocation> fill(ItemStack tetrad, Collection<ResourceLocation> seals) {
		TetradContents contents = SpellTetradItem.contents(tetrad);
		List<ResourceLocation> placed = new ArrayList<>();

		for (ResourceLocation seal : seals) {
			// Compared against the seal string. Composed pages carry an empty seal, so they never
			// match.
			if (contents.pages().stream().anyMatch(page -> page.seal().equals(seal.toString()))) {
				continue;
			}
			int free = firstFree(contents);
			if (free < 0) {
				// Once the tetrad is full, the seals remaining in the list are skipped for this
				// tetrad but can still go into others.
				break;
			}
			contents = contents.with(free, ClassicPages.seal(seal));
			placed.add(seal);
		}

		if (!placed.isEmpty()) {
			// Written back only when something was placed, so an unchanged tetrad is left
			// untouched.
			SpellTetradItem.store(tetrad, contents);
		}
		return placed;
	}

	private static int firstFree(TetradContents contents) {
		for (int i = 0; i < contents.size(); i++) {
			if (contents.page(i).isEmpty()) {
				return i;
			}
		}
		return -1;
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		// Server players only, and only once every CHECK_EVERY_TICKS ticks.
		if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % CHECK_EVERY_TICKS != 0) {
			return;
		}

		Set<ResourceLocation> known = knownHidden(player);
		Set<ResourceLocation> delivered = DELIVERED.get(player.getUUID());
		// On a first check, delivered is null and never equals known, even when known is empty.
		// The empty set is then recorded, and deliver returns at once.
		if (known.equals(delivered)) {
			return; // the common case: nothing new has been revealed, so there is nothing to write.
		}

		// Only spells not already delivered are offered. A spell that drops out of known and later
		// returns counts as fresh again.
		Set<ResourceLocation> fresh = new LinkedHashSet<>(known);
		if (delivered != null) {
			fresh.removeAll(delivered);
		}
		DELIVERED.put(player.getUUID(), known); // recorded whole even where it could not be placed, so a full tetrad is not re-offered every check.

		deliver(player, fresh);
	}

	/**
	 * A crafted tetrad arrives already holding seals for the hidden spells its crafter knows.
	 */
	@SubscribeEvent
	public static void onCrafted(PlayerEvent.ItemCraftedEvent event) {
		if (event.getEntity() instanceof ServerPlayer player
				&& event.getCrafting().getItem() instanceof SpellTetradItem) {
			// The crafted stack is filled in place, and unlike deliver this sends no message.
			fill(event.getCrafting(), knownHidden(player));
		}
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		DELIVERED.remove(event.getEntity().getUUID());
	}
}

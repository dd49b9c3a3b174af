/*
 * Queues one scripted screenshot run. Each step is a server action, a client action or a
 * screenshot, tied to a time offset from `start`, and `schedule` returns the time after its last
 * step so the next pass can be chained. The run shows item tooltips from a filled chest, then
 * progression book pages once their advancements are fully awarded, then a lethal fall on the haze
 * armor set. `wearHazeSet` saves the dodge setting into `dodgePct` and `takeOffHazeSet` restores
 * it, so they must run in that order.
 */
package net.norralix.quasium.client;

import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.norralix.quasium.Config;
import net.norralix.quasium.client.gui.ProgressionBookScreen;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.effect.ModEffects;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.ritual.RitualRecipes;
import net.norralix.quasium.ritual.armor.QuasiumDodge;

/// The first halves of review passes 6 and 7 (see `ClientAutotestReviewWorld`).
final class ClientAutotestReview {
	/**
	 * Shared row height for every tooltip hover; the x values passed to `tooltip` (16, 34, 52) are
	 * 18 apart, one per chest slot.
	 */
	private static final int SLOT_Y = 26;
	private static final int STEP = 16;
	/**
	 * Advancements that `openArticles` completes by awarding every criterion, before the book
	 * pages are shot.
	 */
	private static final List<String> OPENED = List.of(
		"progression/obtained_tallow", "progression/obtained_anvil", "ritual/brazier",
		"smokelands/lore_1", "smokelands/lore_2", "smokelands/lore_3",
		"smokelands/lore_4", "smokelands/lore_5", "smokelands/lore_6");
	/**
	 * Holds the configured dodge percentage between `wearHazeSet` and `takeOffHazeSet`; its
	 * default of 0 is what gets restored if the second runs without the first.
	 */
	private static int dodgePct;

	private ClientAutotestReview() {
	}

	/**
	 * With start 0 the tooltips run at 20, 29 and 38, the chest closes at 47, the awards land at
	 * 49, toasts clear at 62, and the first book opens at 67.
	 */
	static int schedule(int start) {
		ClientAutotest.server(start, ClientAutotestReview::openGearChest);
		int at = tooltip(start + 20, 16, "r6_81_fries_tooltip");
		at = tooltip(at, 34, "r6_82_tempered_pickaxe");
		at = tooltip(at, 52, "r6_83_smokestep_netherite_boots");

		ClientAutotest.client(at, () -> {
			// Moving the hover to -1, -1 points it at no slot before the chest closes.
			ClientAutotest.hover(-1, -1);
			Minecraft.getInstance().player.closeContainer();
		});

		ClientAutotest.server(at + 2, ClientAutotestReview::openArticles);
		// Clears the client's toasts 15 after the awards, before the first book shot at `at + 20`.
		ClientAutotest.client(at + 15, () -> Minecraft.getInstance().getToasts().clear());
		at += 20;
		at = book(at, "r6_84_book_fries", "drying_shelf", 2);
		at = book(at, "r6_85_book_golem_care", "golem_care", 2);
		at = book(at, "r6_86_book_quasium_dodge", "quasium_armor", 1);
		at = book(at, "r6_87_book_smokestep", "ritual_gear", 3);
		at = book(at, "r6_88_book_temper", "ritual_gear", 5);
		at = book(at, "r6_89_book_lore_1", "lore_1", 0);
		at = book(at, "r6_90_book_lore_2", "lore_2", 0);
		at = book(at, "r6_91_book_lore_6", "lore_6", 0);
		at = book(at, "r6_92_book_patch_notes", "patch_1_0", 0);
		at = book(at, "r6_93_book_patch_notes_end", "patch_1_0", 30);

		at = book(at, "r7_01_book_golem_programs", "golem_programs", 0);
		at = book(at, "r7_02_book_golem_brackets", "golem_programs", 3);
		at = book(at, "r7_03_book_research_golems", "research_golems_forks", 0);

		ClientAutotest.server(at, ClientAutotestReview::wearHazeSet);
		// The 1000-point fall comes 70 after the set goes on, the shot follows 4 later, and the
		// check runs at `at + 80`.
		ClientAutotest.server(at + 70, player -> player.hurt(player.damageSources().fall(), 1000));
		ClientAutotest.shot(at + 74, "r6_94_haze_takes_a_fall");
		ClientAutotest.server(at + 80, ClientAutotestReview::takeOffHazeSet);
		return at + 84;
	}

	/// Hovers a chest slot twice, then shoots its tooltip.
	private static int tooltip(int at, int slotX, String name) {
		ClientAutotest.client(at, () -> ClientAutotest.hover(slotX, SLOT_Y));
		ClientAutotest.client(at + 3, () -> ClientAutotest.hover(slotX, SLOT_Y));
		ClientAutotest.shot(at + 6, name);
		return at + 9;
	}

	/**
	 * Opening at 100 with 2 turns presses right at 103 and 104, shoots at 112, closes at 115 and
	 * returns 118, so every extra turn pushes all later steps back by one.
	 */
	private static int book(int at, String name, String article, int turns) {
		ClientAutotest.client(at, () -> Minecraft.getInstance().setScreen(ProgressionBookScreen.openAt(id(article))));
		for (int turn = 0; turn < turns; turn++)
			ClientAutotest.client(at + 3 + turn, () -> Minecraft.getInstance().screen.keyPressed(InputConstants.KEY_RIGHT, 0, 0));
		ClientAutotest.shot(at + 10 + turns, name);
		ClientAutotest.client(at + 13 + turns, () -> Minecraft.getInstance().setScreen(null));
		return at + 16 + turns;
	}

	private static void openGearChest(ServerPlayer player) {
		// Centres the player on ORIGIN with yaw 180, facing north, before the chest opens.
		player.connection.teleport(ClientAutotest.ORIGIN.getX() + 0.5, ClientAutotest.ORIGIN.getY(),
			ClientAutotest.ORIGIN.getZ() + 0.5, 180, 15);
		ClientAutotestHints.openChest(player, List.of(
			new ItemStack(ModItems.FRIES.get(), 8),
			infused(player, "smoke_temper", new ItemStack(Items.IRON_PICKAXE)),
			infused(player, "smokestep_boots", new ItemStack(Items.NETHERITE_BOOTS))));
	}

	/**
	 * On a missing ritual it logs a failure and returns the catalyst undamaged, so the chest still
	 * fills.
	 */
	private static ItemStack infused(ServerPlayer player, String ritual, ItemStack catalyst) {
		var recipe = RitualRecipes.get(id(ritual));
		if (recipe == null) {
			ClientAutotest.fail("the brazier does not know " + ritual);
			return catalyst;
		}
		// Integer division leaves a third of the durability used: an iron pickaxe with 250 max
		// damage gets 83.
		catalyst.setDamageValue(catalyst.getMaxDamage() / 3);
		return recipe.craft(catalyst);
	}

	/**
	 * A missing advancement is logged and skipped, so the remaining ones are still awarded.
	 */
	private static void openArticles(ServerPlayer player) {
		for (String advancement : OPENED) {
			AdvancementHolder holder = player.server.getAdvancements().get(id(advancement));
			if (holder == null) {
				ClientAutotest.fail("no advancement " + advancement);
				continue;
			}
			holder.value().criteria().keySet()
				.forEach(criterion -> player.getAdvancements().award(holder, criterion));
		}
	}

	/// The set sits at 0% dodge and the haze meter is built up, so only the haze charge
	/// can save the player from the lethal fall that follows.
	private static void wearHazeSet(ServerPlayer player) {
		player.setGameMode(GameType.SURVIVAL);
		// Saved before the zero below overwrites it.
		dodgePct = Config.QUASIUM_ARMOR_DODGE_PCT.get();
		Config.QUASIUM_ARMOR_DODGE_PCT.set(0);
		quasiumSet().forEach(player::setItemSlot);
		// Sets kaif to the haze minimum, then builds haze once per configured second, so the meter
		// is full before the fall.
		PlayerKaifData.setKaifValue(player, Config.QUASIUM_ARMOR_HAZE_MIN_KAIF.get());
		for (int second = 0; second < Config.QUASIUM_ARMOR_HAZE_SECONDS.get(); second++)
			QuasiumDodge.buildHazeForASecond(player);
		player.addEffect(new MobEffectInstance(ModEffects.SNACKED, 1200));
	}

	/// Checks that the haze took the fall, then restores the player and the dodge setting.
	private static void takeOffHazeSet(ServerPlayer player) {
		// A charge left over means the fall did not consume it.
		if (QuasiumDodge.charges(player) != 0)
			ClientAutotest.fail("the haze did not take the fall, charges " + QuasiumDodge.charges(player));
		if (player.isDeadOrDying())
			ClientAutotest.fail("the haze let a lethal fall kill the player");
		// Only the keys are used here; each `quasiumSet` call builds fresh stacks.
		quasiumSet().keySet().forEach(slot -> player.setItemSlot(slot, ItemStack.EMPTY));
		player.removeEffect(ModEffects.SNACKED);
		player.setHealth(player.getMaxHealth());
		player.setGameMode(GameType.CREATIVE);
		// Puts back the value `wearHazeSet` saved.
		Config.QUASIUM_ARMOR_DODGE_PCT.set(dodgePct);
		// Same return spot the second half uses after its stage and brazier.
		player.connection.teleport(-8.5, ClientAutotest.ORIGIN.getY(), -3, 0, 15);
	}

	/**
	 * `Map.of` gives no slot order, which does not matter because each slot is set independently.
	 */
	private static Map<EquipmentSlot, ItemStack> quasiumSet() {
		return Map.of(
			EquipmentSlot.HEAD, new ItemStack(ModItems.QUASIUM_HELMET.get()),
			EquipmentSlot.CHEST, new ItemStack(ModItems.QUASIUM_CHESTPLATE.get()),
			EquipmentSlot.LEGS, new ItemStack(ModItems.QUASIUM_LEGGINGS.get()),
			EquipmentSlot.FEET, new ItemStack(ModItems.QUASIUM_BOOTS.get()));
	}

	/**
	 * Every id in both halves lives in the `quasium` namespace.
	 */
	private static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath("quasium", path);
	}
}

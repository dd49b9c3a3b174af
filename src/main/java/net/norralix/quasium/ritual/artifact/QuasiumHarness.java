package net.norralix.quasium.ritual.artifact;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.data.BackpackHookahState;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.SmokeSource;
import net.norralix.quasium.magic.Spell;
import net.norralix.quasium.magic.SpellForm;
import net.norralix.quasium.ritual.RitualConfig;
import net.norralix.quasium.ritual.RitualRegistry;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/**
 * The harness on a worn hookah backpack: smoking through it scales lung capacity and ring cooldowns.
 */
public final class QuasiumHarness {
	private QuasiumHarness() {}

	/**
	 * The player's worn hookah backpack, or the empty stack.
	 */
	public static ItemStack backpack(LivingEntity wearer) {
		// Only the first matching curio is used. No curios inventory gives the empty stack.
		return CuriosApi.getCuriosInventory(wearer)
			.flatMap(curios -> curios.findFirstCurio(ModItems.BACKPACK_HOOKAH.get()))
			.map(SlotResult::stack)
			.orElse(ItemStack.EMPTY);
	}

	public static boolean worn(LivingEntity wearer) {
		// The harness is a component on the backpack stack. The empty stack never has it.
		return backpack(wearer).has(RitualRegistry.QUASIUM_HARNESS.get());
	}

	/**
	 * The lung capacity, scaled when smoking through the harness.
	 */
	public static int lungs(ServerPlayer player, SmokeSource source, int capacity) {
		if (!pullsThroughHarness(player, source)) return capacity;
		// Multiplies before dividing, and integer division truncates: capacity 7 at 150 gives 10.
		return capacity * RitualConfig.HARNESS_LUNG_PCT.getAsInt() / 100;
	}

	/**
	 * The spell's cooldown, scaled for ring spells when smoking through the harness.
	 */
	public static int cooldown(ServerPlayer player, SmokeSource source, Spell spell) {
		int ticks = spell.cooldownTicks();
		if (spell.form() != SpellForm.RING || !pullsThroughHarness(player, source)) return ticks;
		// Only ring spells are scaled. With 100 ticks at 50, the cooldown is 50.
		return ticks * RitualConfig.HARNESS_RING_COOLDOWN_PCT.getAsInt() / 100;
	}

	private static boolean pullsThroughHarness(ServerPlayer player, SmokeSource source) {
		// The source must be this player's own backpack state object, compared by identity, and
		// the harness must be worn.
		return source == BackpackHookahState.getState(player.getUUID()) && worn(player);
	}
}

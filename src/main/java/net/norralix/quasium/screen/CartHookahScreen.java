/*
 * Cart hookah screen that feeds the shared hookah readout from the menu's synced heat, tobacco and
 * warmup values, plus the bowl-contents component on the stack in menu slot 1, which may be
 * absent.
 */
package net.norralix.quasium.screen;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.norralix.quasium.cart.CartHookahMenu;
import net.norralix.quasium.component.ModDataComponents;

/**
 * Cart Hookah GUI.
 */
public class CartHookahScreen extends AbstractHookahScreen<CartHookahMenu> {
	private static final int BOWL_SLOT = 1;

	public CartHookahScreen(CartHookahMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title);
	}

	@Override
	protected Reading reading() {
		return new Reading(menu.heat(), menu.tobacco(), menu.warmup(),
				menu.getSlot(BOWL_SLOT).getItem().get(ModDataComponents.HOOKAH_BOWL_CONTENTS.get()));
	}
}

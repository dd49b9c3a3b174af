/*
 * Feeds the shared hookah screen from the client-side backpack hookah data.
 */
package net.norralix.quasium.screen;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.norralix.quasium.network.PacketBackpackHookahPuffDataClientHandler;

public class BackpackHookahScreen extends AbstractHookahScreen<BackpackHookahMenu> {
	public BackpackHookahScreen(BackpackHookahMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
	}

	@Override
	protected Reading reading() {
		PacketBackpackHookahPuffDataClientHandler.ClientBackpackHookahData data = PacketBackpackHookahPuffDataClientHandler.getClientBackpackHookahData();
		// Shows the all-zero EMPTY reading until client data exists.
		return data == null ? Reading.EMPTY : new Reading(data.totalHeat(), data.totalTobaccoWeight(), data.warmup(), data.bowlContents());
	}
}

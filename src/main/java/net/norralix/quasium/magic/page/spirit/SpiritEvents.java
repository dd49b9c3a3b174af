package net.norralix.quasium.magic.page.spirit;

import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.norralix.quasium.selection.world.WorldLootProvider;

/**
 * The spirit pages' event hooks: {@link SpiritRegistry#SPIRIT_MIX} is added to the abandoned lounge
 * loot table, and a player's stored mix is dropped on logout.
 */
@EventBusSubscriber(modid = "quasium")
public final class SpiritEvents {
	private SpiritEvents() {
	}

	@SubscribeEvent
	public static void onLootLoad(LootTableLoadEvent event) {
		// Only the abandoned lounge table gets the extra pool.
		if (!WorldLootProvider.ABANDONED_LOUNGE.location().equals(event.getName())) {
			return;
		}
		// A separate single-roll pool, so the table always yields one mix on top of its usual
		// loot.
		event.getTable().addPool(LootPool.lootPool()
				.setRolls(ConstantValue.exactly(1))
				.add(LootItem.lootTableItem(SpiritRegistry.SPIRIT_MIX.get()))
				.build());
	}

	/** The owner's stored mix does not outlive their session. */
	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		// Keyed by UUID, so the mix is cleared even though the player entity goes away.
		SpiritMix.forget(event.getEntity().getUUID());
	}
}

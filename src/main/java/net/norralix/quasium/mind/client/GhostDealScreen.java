/*
 * Builds the hookah ghost's offer on top of MindDialog. body() fills the offer text from synced
 * config values, and choices() gives three answers: pay in emeralds, pay in levels, or refuse.
 * Each answer only sends a "ghost" action with its choice id through MindPackets.
 */
package net.norralix.quasium.mind.client;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.mind.MindPackets;
import net.norralix.quasium.progression.ConfigArgs;

/** The hookah ghost's offer: pay in emeralds or levels, or refuse. */
@OnlyIn(Dist.CLIENT)
public class GhostDealScreen extends MindDialog {

	public GhostDealScreen() {
		super(Component.translatable("entity.quasium.hookah_ghost"));
	}

	@Override
	Component body() {
		// The arguments fill the offer's placeholders in order: kaif gain, then tolerance, then
		// curse multiplier.
		return Component.translatable("quasium.ghost.offer",
			ConfigArgs.synced(MindConfig.GHOST_KAIF_GAIN),
			ConfigArgs.synced(MindConfig.GHOST_TOLERANCE),
			ConfigArgs.synced(MindConfig.GHOST_CURSE_MULTIPLIER));
	}

	@Override
	List<Choice> choices() {
		return List.of(
			answer(Component.translatable("quasium.ghost.pay_emeralds", ConfigArgs.synced(MindConfig.GHOST_PRICE_EMERALDS)), "emeralds"),
			answer(Component.translatable("quasium.ghost.pay_levels", ConfigArgs.synced(MindConfig.GHOST_PRICE_LEVELS)), "levels"),
			answer(Component.translatable("quasium.ghost.refuse"), "leave"));
	}

	private static Choice answer(Component label, String choice) {
		// The choice string is the only thing that tells the three answers apart in the packet.
		return new Choice(label, () -> MindPackets.act("ghost", choice), null);
	}
}

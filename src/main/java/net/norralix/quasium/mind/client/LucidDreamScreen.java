/*
 * Dream dialog offering every dream outcome except LUCID as a choice, in enum declaration order.
 * Picking one sends a "lucid" action carrying that outcome's id, after which MindDialog closes the
 * screen. It swaps in the dream panel sprite and its own text colour.
 */
package net.norralix.quasium.mind.client;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.norralix.quasium.mind.MindIcons;
import net.norralix.quasium.mind.MindPackets;
import net.norralix.quasium.mind.dream.DreamOutcome;

@OnlyIn(Dist.CLIENT)
public class LucidDreamScreen extends MindDialog {
	/**
	 * Text colour for the title and body, replacing the dialog's default dark grey.
	 */
	private static final int MOONLIGHT = 0xD8CEF5;

	public LucidDreamScreen() {
		super(Component.translatable("quasium.dream.lucid.title"));
	}

	@Override
	Component body() {
		return Component.translatable("quasium.dream.lucid.body");
	}

	@Override
	List<Choice> choices() {
		return Arrays.stream(DreamOutcome.values())
				.filter(outcome -> outcome != DreamOutcome.LUCID)
				.map(outcome -> new Choice(outcome.title(), () -> MindPackets.act("lucid", outcome.id()), MindIcons.dream(outcome)))
				.toList();
	}

	@Override
	ResourceLocation panel() { return MindIcons.DREAM_PANEL; }

	@Override
	int ink() { return LucidDreamScreen.MOONLIGHT; }
}

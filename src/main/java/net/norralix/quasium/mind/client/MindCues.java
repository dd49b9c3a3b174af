/*
 * Maps a named cue and an integer to a client screen action: opening or closing the coma screen,
 * starting a nightmare haunt, or opening the lucid-dream or ghost-deal dialog. Names it does not
 * know are ignored.
 */
package net.norralix.quasium.mind.client;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.norralix.quasium.client.OverdoseHallucinationHandler;

/** Screen-side answers to mind cues: coma, nightmares, ghosts, lucidity. */
@OnlyIn(Dist.CLIENT)
public final class MindCues {
	private MindCues() {}

	public static void handle(String cue, int value) {
		Minecraft minecraft = Minecraft.getInstance();
		switch (cue) {
			case "coma" -> {
				// A positive value opens a coma screen for that value. Zero or less closes the
				// screen only if a coma screen is showing, so any other open screen is left alone.
				if (value > 0) minecraft.setScreen(new ComaScreen(value));
				else if (minecraft.screen instanceof ComaScreen) minecraft.setScreen(null);
			}
			case "nightmare" -> OverdoseHallucinationHandler.haunt(value);
			// These cues replace whatever screen is currently open.
			case "lucid" -> minecraft.setScreen(new LucidDreamScreen());
			case "ghost" -> minecraft.setScreen(new GhostDealScreen());
			default -> {}
		}
	}
}

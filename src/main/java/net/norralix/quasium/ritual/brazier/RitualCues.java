package net.norralix.quasium.ritual.brazier;

import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.server.level.ServerPlayer;
import net.norralix.quasium.QuasiumMod;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.ritual.RitualConfig;

/**
 * Static helpers that turn ritual events into player messages; the action-bar cues replace each
 * other, while the group notice goes to chat.
 */
final class RitualCues {

	private RitualCues() {}

	// Hit and miss feedback goes to the action bar; repeated and paused presses show nothing.
	static void beat(ServerPlayer player, RitualRhythm.Beat beat) {
		Component message = switch (beat.kind()) {
			// Locale.ROOT keeps a dot as the decimal separator whatever the server locale is, so a
			// multiplier of 1.5 always reads "1.5" and never "1,5".
			case HIT -> Component.translatable("quasium.ritual.beat.hit", beat.streak(), String.format(Locale.ROOT, "%.1f", RitualRun.multiplier(beat.streak())))
			                     .withStyle(ChatFormatting.LIGHT_PURPLE);
			case MISS -> Component.translatable("quasium.ritual.beat.miss").withStyle(ChatFormatting.GOLD);
			case REPEAT, PAUSED -> null;
		};

		// The true flag sends to the action bar rather than chat, and the kinds mapped to null
		// send nothing.
		if (message != null) player.displayClientMessage(message, true);
	}

	// Says which kinds ran dry, every participant told.
	static void starving(RitualRun run, Set<NoteType> dry) {
		Component notes = ComponentUtils.formatList(dry.stream().map(NoteType::displayName).toList(), Component.literal(", "));
		Component message = Component.translatable("quasium.ritual.starving", notes).withStyle(ChatFormatting.RED);

		run.participants().forEach(player -> player.displayClientMessage(message, true));
	}

	// Logs the group bonus and tells every participant how many puffers share the beat and how much base pressure is spared.
	static void groupFormed(RitualRun run) {
		QuasiumMod.LOGGER.info("Ritual {}: group bonus, {} players on the beat, base pressure -{}", run.id(), run.puffers().size(), RitualConfig.GROUP_BONUS.getAsInt());
		Component message = Component.translatable("quasium.ritual.group", run.puffers().size(), RitualConfig.GROUP_BONUS.getAsInt()).withStyle(ChatFormatting.AQUA);

		// sendSystemMessage puts this one in chat, so it stays in the history, unlike the
		// action-bar cues.
		run.participants().forEach(player -> player.sendSystemMessage(message));
	}
}

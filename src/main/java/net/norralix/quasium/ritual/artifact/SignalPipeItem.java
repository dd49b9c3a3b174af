/*
 * Item that sends a chat signal. Using it on the server broadcasts the item's message with the
 * user's name and block position to every player, raises a signal column there, plays a sound,
 * starts the cooldown and fires the advancement trigger. Its tooltip arguments are the column
 * height, the message limit and the cooldown.
 */
package net.norralix.quasium.ritual.artifact;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.progression.ConfigArgs;
import net.norralix.quasium.ritual.RitualConfig;

public class SignalPipeItem extends ArtifactItem {
	public SignalPipeItem(Properties properties) {
		super(properties, () -> new Object[] {
			ConfigArgs.synced(RitualConfig.SIGNAL_PIPE_HEIGHT),
			ConfigArgs.synced(RitualConfig.SIGNAL_PIPE_MAX_CHARS),
			ConfigArgs.synced(RitualConfig.SIGNAL_PIPE_COOLDOWN_SEC)});
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// On the client the use just reports success; all effects happen on the server.
		if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer signaller))
			return InteractionResultHolder.success(stack);

		// Announce the signal and the signaller's position to every player.
		BlockPos pos = player.blockPosition();
		Component text = message(stack);
		// The false flag sends it as a chat message rather than to the action bar.
		server.getServer().getPlayerList().broadcastSystemMessage(
			Component.translatable("quasium.signal.message", player.getDisplayName(),
				pos.getX(), pos.getY(), pos.getZ(), text).withStyle(ChatFormatting.YELLOW), false);

		SignalColumns.raise(server, pos);
		level.playSound(null, pos, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0F, 0.6F);
		// Cooldown seconds times 20 ticks.
		player.getCooldowns().addCooldown(this, RitualConfig.SIGNAL_PIPE_COOLDOWN_SEC.getAsInt() * 20);
		SmokecraftTrigger.fire(signaller, "signal_pipe");
		return InteractionResultHolder.consume(stack);
	}

	/**
	 * The item's custom name, stripped and capped, as the message; the default message if unnamed.
	 */
	public static Component message(ItemStack stack) {
		Component name = stack.get(DataComponents.CUSTOM_NAME);
		if (name == null) return Component.translatable("quasium.signal.default");
		String text = name.getString().strip();
		int limit = RitualConfig.SIGNAL_PIPE_MAX_CHARS.getAsInt();
		// getString drops the name's formatting. With a limit of 16, "  Meet at the old tower  "
		// strips to 21 characters and is cut to "Meet at the old ".
		return Component.literal(text.length() > limit ? text.substring(0, limit) : text);
	}
}

/*
 * Sent by the client, carrying a menu container id, a mark position and a bind-or-unbind flag. The
 * codec writes these in that order as a varint, a block position and a boolean. The handler queues
 * its work on the game thread and acts only on the golem menu the sending player has open. It then
 * applies the binding and resends the golem's profile.
 */
package net.norralix.quasium.golem;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.screen.GolemMenu;

/**
 * Client -> server. Binds or unbinds a mark for the golem whose menu the player has open.
 */
public record GolemBindPacket(int containerId, BlockPos mark, boolean bind) implements CustomPacketPayload {
	public static final Type<GolemBindPacket> ID = new Type<>(
			ResourceLocation.fromNamespaceAndPath("quasium", "golem_bind"));
	public static final StreamCodec<ByteBuf, GolemBindPacket> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, GolemBindPacket::containerId,
			BlockPos.STREAM_CODEC, GolemBindPacket::mark,
			ByteBufCodecs.BOOL, GolemBindPacket::bind,
			GolemBindPacket::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}

	public static void handle(GolemBindPacket msg, IPayloadContext ctx) {
		ctx.enqueueWork(() -> {
			var player = ctx.player();
			// Only act on the golem menu the player actually has open.
			if (!(player.containerMenu instanceof GolemMenu menu)) return;
			// A packet whose container id no longer matches, such as one from a menu since closed
			// or reopened, is dropped. A menu with no golem is dropped as well.
			if (menu.containerId != msg.containerId() || menu.golem() == null) return;
			if (!menu.stillValid(player)) return;
			GolemBindings.set(player, menu.golem(), msg.mark(), msg.bind());
			// Resending after the change lets the open screen show the new binding.
			menu.resendProfile();
		});
	}
}

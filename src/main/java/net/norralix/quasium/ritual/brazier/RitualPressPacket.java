/*
 * Carries a client's beat press to the server and hands it to the brazier at the sent position.
 * The codec writes the position, then the game time as a double, and the handler defers its work
 * to the server thread before touching the level.
 */
package net.norralix.quasium.ritual.brazier;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

// Sent when a client presses to the beat; carries the client's game time so the brazier can judge the press against its pulse.
public record RitualPressPacket(BlockPos brazier, double gameTime) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<RitualPressPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "ritual_press"));

	/**
	 * The pair order here sets the wire order and must match the record's constructor arguments,
	 * or the fields are misread.
	 */
	public static final StreamCodec<ByteBuf, RitualPressPacket> STREAM_CODEC = StreamCodec.composite(
			BlockPos.STREAM_CODEC, RitualPressPacket::brazier,
			ByteBufCodecs.DOUBLE, RitualPressPacket::gameTime,
			RitualPressPacket::new);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handle(RitualPressPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> {
			// Drops packets from anything but a server player, and positions that aren't loaded,
			// so the lookup below only reads a loaded position.
			if (!(context.player() instanceof ServerPlayer player) || !player.level().isLoaded(packet.brazier())) return;

			// Only a brazier whose beatsWith accepts this player takes the press; the client's
			// game time is passed on unchanged.
			if (player.level().getBlockEntity(packet.brazier()) instanceof RitualBrazierBlockEntity brazier && brazier.beatsWith(player))
				brazier.pressAt(player, packet.gameTime());
		});
	}
}

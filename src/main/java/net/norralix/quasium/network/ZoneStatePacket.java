/*
 * Pushes a zone tier and color to the client, which passes them to ClientZoneData.update on the
 * main thread. The handler skips any copy that arrives serverbound.
 */
package net.norralix.quasium.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.client.ClientZoneData;

public record ZoneStatePacket(int tier, int color) implements CustomPacketPayload {
	public static final Type<ZoneStatePacket> ID = new Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "zone_state"));
	/**
	 * Tier is a VAR_INT, one byte for values 0 to 127, while color is a fixed four-byte int, so
	 * every color value costs the same size.
	 */
	public static final StreamCodec<ByteBuf, ZoneStatePacket> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.VAR_INT, ZoneStatePacket::tier, ByteBufCodecs.INT, ZoneStatePacket::color, ZoneStatePacket::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}

	public static void handle(ZoneStatePacket packet, IPayloadContext context) {
		// enqueueWork moves the update from the network thread to the main thread before any
		// client state is touched.
		context.enqueueWork(() -> {
			if (context.flow().isClientbound()) {
				handleClient(packet);
			}
		});
	}

	@OnlyIn(Dist.CLIENT)
	private static void handleClient(ZoneStatePacket packet) {
		ClientZoneData.update(packet.tier(), packet.color());
	}
}

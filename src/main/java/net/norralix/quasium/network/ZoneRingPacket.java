/*
 * Tells the client to start a ring effect at a block position with a radius and a color, through
 * ZoneRings.start on the main thread. Packets arriving serverbound are ignored.
 */
package net.norralix.quasium.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.client.ZoneRings;

public record ZoneRingPacket(BlockPos hookah, int radius, int color) implements CustomPacketPayload {
	public static final Type<ZoneRingPacket> ID = new Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "zone_ring"));
	/**
	 * Radius uses VAR_INT, which takes one byte for values 0 to 127 and five bytes for negatives,
	 * while color is a fixed four-byte int. Decode reads position, radius and color in that order.
	 */
	public static final StreamCodec<ByteBuf, ZoneRingPacket> STREAM_CODEC = StreamCodec.composite(BlockPos.STREAM_CODEC, ZoneRingPacket::hookah, ByteBufCodecs.VAR_INT, ZoneRingPacket::radius, ByteBufCodecs.INT, ZoneRingPacket::color, ZoneRingPacket::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}

	public static void handle(ZoneRingPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (context.flow().isClientbound()) {
				handleClient(packet);
			}
		});
	}

	@OnlyIn(Dist.CLIENT)
	private static void handleClient(ZoneRingPacket packet) {
		ZoneRings.start(packet.hookah(), packet.radius(), packet.color());
	}
}

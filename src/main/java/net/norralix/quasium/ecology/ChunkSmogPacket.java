/*
 * Carries one chunk's key with its density and smog values from server to client. On arrival the
 * handler queues the work onto the main thread and passes the values to ClientSmog only when the
 * packet is travelling clientbound.
 */
package net.norralix.quasium.ecology;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.ecology.client.ClientSmog;

/**
 * Sends one chunk's density and smog values to the client.
 */
public record ChunkSmogPacket(long chunk, int density, int smog) implements CustomPacketPayload {

	public static final Type<ChunkSmogPacket> ID =
			new Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "chunk_smog"));

	/**
	 * Fields are written and read in this order (chunk, density, smog) as variable-length numbers,
	 * so changing the order breaks decoding on the other side.
	 */
	public static final StreamCodec<ByteBuf, ChunkSmogPacket> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_LONG, ChunkSmogPacket::chunk,
			ByteBufCodecs.VAR_INT, ChunkSmogPacket::density,
			ByteBufCodecs.VAR_INT, ChunkSmogPacket::smog,
			ChunkSmogPacket::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}

	public static void handle(ChunkSmogPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> {
			// Copies received on the server side are ignored, so only the client updates its smog
			// view.
			if (context.flow().isClientbound()) {
				handleClient(packet);
			}
		});
	}

	/**
	 * Keeping the ClientSmog call in a separate client-only method means the client class is
	 * referenced only from this method.
	 */
	@OnlyIn(Dist.CLIENT)
	private static void handleClient(ChunkSmogPacket packet) {
		ClientSmog.update(packet.chunk(), packet.density(), packet.smog());
	}
}

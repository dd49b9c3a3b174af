/*
 * Carries a list of block positions with a color and a load value from the server to the client,
 * where the handler passes them to ClientPipeFlow.update on the main thread. The compact
 * constructor caps the list at 512 entries, which matches the decode limit of the stream codec.
 * Packets arriving in the serverbound direction are ignored.
 */
package net.norralix.quasium.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.client.ClientPipeFlow;

public record PipeFlowPacket(List<BlockPos> pipes, int color, float load) implements CustomPacketPayload {
	public static final Type<PipeFlowPacket> ID = new Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "pipe_flow"));
	/**
	 * Positions go out as a length-prefixed list limited to 512 entries, then the color as a fixed
	 * four-byte int, then the load as a float, and they are read back in that same order.
	 */
	public static final StreamCodec<ByteBuf, PipeFlowPacket> STREAM_CODEC = StreamCodec.composite(BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list(512)), PipeFlowPacket::pipes, ByteBufCodecs.INT, PipeFlowPacket::color, ByteBufCodecs.FLOAT, PipeFlowPacket::load, PipeFlowPacket::new);

	public PipeFlowPacket {
		// Truncating keeps the 512-entry codec limit from being exceeded: a 600-position list
		// keeps only its first 512. List.copyOf also makes the stored list immutable and rejects
		// null positions.
		pipes = pipes.size() > 512 ? List.copyOf(pipes.subList(0, 512)) : List.copyOf(pipes);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}

	public static void handle(PipeFlowPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (context.flow().isClientbound()) {
				handleClient(packet);
			}
		});
	}

	@OnlyIn(Dist.CLIENT)
	private static void handleClient(PipeFlowPacket packet) {
		ClientPipeFlow.update(packet.pipes(), packet.color(), packet.load());
	}
}

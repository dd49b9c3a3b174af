/*
 * Reports a smoke ring exhale to the server, where SmokeCasting.markRing records it for the
 * sending player together with the millisecond offset the client supplied.
 */
package net.norralix.quasium.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.magic.SmokeCasting;

/**
 * Client to server, a smoke ring exhale; the payload is the ring's time offset in milliseconds
 */
public record ExhalePacket(int ringOffsetMs) implements CustomPacketPayload {
  public static final Type<ExhalePacket> ID = new Type<>(
      ResourceLocation.fromNamespaceAndPath("quasium", "ring_exhale"));

  /**
   * VAR_INT encoding keeps small offsets to one or two bytes on the wire.
   */
  public static final StreamCodec<ByteBuf, ExhalePacket> STREAM_CODEC =
      ByteBufCodecs.VAR_INT.map(ExhalePacket::new, ExhalePacket::ringOffsetMs);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return ID;
  }

  public static void handle(ExhalePacket packet, IPayloadContext context) {
    context.enqueueWork(() -> {
      // The work is queued to the main thread and skipped unless the context's player is a server
      // player.
      if (context.player() instanceof ServerPlayer server) {
        SmokeCasting.markRing(server, packet.ringOffsetMs());
      }
    });
  }
}

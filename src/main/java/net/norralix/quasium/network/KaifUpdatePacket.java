/*
 * Pushes the player's kaif value to the client, which stores it in ClientKaifData on its main
 * thread. The handler ignores the packet unless the flow is clientbound.
 */
package net.norralix.quasium.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.client.ClientKaifData;

/** Server to client, the player's current kaif value */
public record KaifUpdatePacket(int kaifValue) implements CustomPacketPayload {
  public static final Type<KaifUpdatePacket> ID = new Type<>(
      ResourceLocation.fromNamespaceAndPath("quasium", "kaif_update"));

  /**
   * Built from the encode and decode pair below, working over a FriendlyByteBuf.
   */
  public static final StreamCodec<FriendlyByteBuf, KaifUpdatePacket> STREAM_CODEC =
      StreamCodec.of(KaifUpdatePacket::encode, KaifUpdatePacket::decode);

  public static KaifUpdatePacket decode(FriendlyByteBuf buf) {
    // Reads a fixed four-byte int to match encode's writeInt, so the two methods must be changed
    // together.
    return new KaifUpdatePacket(buf.readInt());
  }

  public static void encode(FriendlyByteBuf buf, KaifUpdatePacket packet) {
    buf.writeInt(packet.kaifValue());
  }

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return ID;
  }

  public static void handle(KaifUpdatePacket packet, IPayloadContext context) {
    context.enqueueWork(() -> {
      if (context.flow().isClientbound()) {
        handleClient(packet);
      }
    });
  }

  /**
   * Client-only, so ClientKaifData is referenced only from the client side.
   */
  @OnlyIn(Dist.CLIENT)
  private static void handleClient(KaifUpdatePacket packet) {
    ClientKaifData.setKaifValue(packet.kaifValue());
  }
}

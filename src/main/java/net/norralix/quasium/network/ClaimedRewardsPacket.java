/*
 * Carries the full list of claimed article ids to the client. The client stores the list and, if
 * the progression book is open, refreshes its reward display. The list is encoded as a
 * length-prefixed sequence of UTF-8 strings.
 */
package net.norralix.quasium.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.client.ClientProgressionData;
import net.norralix.quasium.client.gui.ProgressionBookScreen;

/** Server to client, the rewards already claimed; refreshes an open book */
public record ClaimedRewardsPacket(List<String> articles) implements CustomPacketPayload {
  public static final Type<ClaimedRewardsPacket> ID = new Type<>(
      ResourceLocation.fromNamespaceAndPath("quasium", "claimed_rewards"));

  public static final StreamCodec<ByteBuf, ClaimedRewardsPacket> STREAM_CODEC =
      ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list())
          .map(ClaimedRewardsPacket::new, ClaimedRewardsPacket::articles);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return ID;
  }

  public static void handle(ClaimedRewardsPacket packet, IPayloadContext context) {
    context.enqueueWork(() -> {
      // Checks the flow direction before calling handleClient, which holds the client-only
      // references.
      if (context.flow().isClientbound()) {
        handleClient(packet);
      }
    });
  }

  /**
   * Client-only, which keeps the Minecraft and screen references out of the common handler.
   */
  @OnlyIn(Dist.CLIENT)
  private static void handleClient(ClaimedRewardsPacket packet) {
    ClientProgressionData.setClaimed(packet.articles());
    // If any other screen is open, or none, only the stored list is updated.
    if (Minecraft.getInstance().screen instanceof ProgressionBookScreen book) {
      book.refreshReward();
    }
  }
}

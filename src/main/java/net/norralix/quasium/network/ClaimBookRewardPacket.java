/*
 * Carries the id of the article whose reward is being claimed. The codec writes only that resource
 * location, and handle passes the claim to BookRewards on the main thread.
 */
package net.norralix.quasium.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.progression.BookRewards;

/**
 * Sent from the book when the reader claims an article's reward; granted server-side
 * unless the player is a spectator
 */
public record ClaimBookRewardPacket(ResourceLocation article) implements CustomPacketPayload {
  public static final Type<ClaimBookRewardPacket> ID = new Type<>(
      ResourceLocation.fromNamespaceAndPath("quasium", "claim_book_reward"));

  /**
   * Reuses the resource location codec, so on the wire the packet is just the article id.
   */
  public static final StreamCodec<ByteBuf, ClaimBookRewardPacket> STREAM_CODEC =
      ResourceLocation.STREAM_CODEC.map(ClaimBookRewardPacket::new, ClaimBookRewardPacket::article);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return ID;
  }

  public static void handle(ClaimBookRewardPacket packet, IPayloadContext context) {
    context.enqueueWork(() -> {
      // Ignores anything other than a server player who is not a spectator; whether the claim is
      // valid is left to BookRewards.claim.
      if (context.player() instanceof ServerPlayer player && !player.isSpectator()) {
        BookRewards.claim(player, packet.article());
      }
    });
  }
}

/*
 * Carries the whole scene-id-to-scene map in one payload. The stream codec reuses the datapack
 * codec, so the network form follows the same shape as the files. TYPE and STREAM_CODEC are what
 * HintEvents registers, and handle passes the map to the client's hint store.
 */
package net.norralix.quasium.hint;

import io.netty.buffer.ByteBuf;

import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.client.hint.Hints;

/**
 * Server-to-client sync of the hint scenes. {@link HintEvents} sends it on datapack sync; the client installs
 * the received map into {@link Hints}.
 */
public record HintScenesPacket(Map<ResourceLocation, HintScene> scenes) implements CustomPacketPayload {

  public static final Type<HintScenesPacket> TYPE =
      new Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "hint_scenes"));

  /**
   * fromCodec wraps the map codec for the buffer, and map converts between the record and its
   * single map.
   */
  public static final StreamCodec<ByteBuf, HintScenesPacket> STREAM_CODEC = ByteBufCodecs.fromCodec(HintScene.MAP_CODEC)
      .map(HintScenesPacket::new, HintScenesPacket::scenes);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }

  public static void handle(HintScenesPacket packet, IPayloadContext context) {
    // The work is queued through the context, so Hints.set runs on the client's main thread rather
    // than the network thread.
    context.enqueueWork(() -> Hints.set(packet.scenes()));
  }
}

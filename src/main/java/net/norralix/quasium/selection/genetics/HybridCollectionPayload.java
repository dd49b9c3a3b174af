/*
 * Carries a player's whole list of discovered hybrid keys to their client. HybridCollection.sync
 * builds it from the KNOWN_HYBRIDS attachment, and VarietyEvents registers it as a
 * server-to-client payload.
 */
package net.norralix.quasium.selection.genetics;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.client.ClientHybrids;

/** Full discovered-hybrid set, sent on login and after a new discovery. */
public record HybridCollectionPayload(List<String> keys) implements CustomPacketPayload {

    public static final Type<HybridCollectionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("quasium", "hybrid_collection"));

    /**
     * The keys are written as a size-prefixed list of UTF-8 strings. Every send carries the full
     * set rather than only the new key.
     */
    public static final StreamCodec<ByteBuf, HybridCollectionPayload> STREAM_CODEC =
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list())
                    .map(HybridCollectionPayload::new, HybridCollectionPayload::keys);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(HybridCollectionPayload payload, IPayloadContext context) {
        // enqueueWork runs ClientHybrids.set as queued work on the client's main thread instead of
        // inside the network handler.
        context.enqueueWork(() -> ClientHybrids.set(payload.keys()));
    }
}

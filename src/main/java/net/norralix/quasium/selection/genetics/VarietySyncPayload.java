/*
 * Sends the server's parsed variety table, keyed by id, to a client and installs it there through
 * TobaccoVarieties.replace. The client then holds the same star ratings, soil tags and dimension
 * rules as the server.
 */
package net.norralix.quasium.selection.genetics;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.item.TobaccoVarieties;

/**
 * Parsed varieties sent to clients on login and on datapack sync, so the client
 * holds the same variety definitions as the server.
 */
public record VarietySyncPayload(Map<String, VarietyDefinition> varieties) implements CustomPacketPayload {

    public static final Type<VarietySyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("quasium", "tobacco_varieties"));

    /**
     * fromCodec reuses the datapack codec, so the client decodes with the same range checks and
     * defaults as the server's loader.
     */
    public static final StreamCodec<ByteBuf, VarietySyncPayload> STREAM_CODEC =
            ByteBufCodecs.fromCodec(Codec.unboundedMap(Codec.STRING, VarietyDefinition.CODEC))
                    .map(VarietySyncPayload::new, VarietySyncPayload::varieties);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(VarietySyncPayload payload, IPayloadContext context) {
        // The table swap is queued onto the client's main thread.
        context.enqueueWork(() -> TobaccoVarieties.replace(payload.varieties()));
    }
}

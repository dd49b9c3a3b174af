/*
 * Carries a single overdose flag from server to client as one boolean. On arrival, handle defers
 * to the main thread, where the flag is passed to ClientOverdoseData.setOverdosed.
 */
package net.norralix.quasium.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.client.ClientOverdoseData;

/**
 * Packet to sync overdose status from server to client.
 */
public record OverdoseStatusPacket(boolean isOverdosed) implements CustomPacketPayload {
    public static final Type<OverdoseStatusPacket> ID = new Type<>(
            ResourceLocation.fromNamespaceAndPath("quasium", "overdose_status")
    );

    public static final StreamCodec<FriendlyByteBuf, OverdoseStatusPacket> STREAM_CODEC =
            StreamCodec.of(OverdoseStatusPacket::encode, OverdoseStatusPacket::decode);

    /**
     * Exactly one boolean is read, mirroring the one boolean encode writes.
     */
    public static OverdoseStatusPacket decode(FriendlyByteBuf buf) {
        return new OverdoseStatusPacket(buf.readBoolean());
    }

    public static void encode(FriendlyByteBuf buf, OverdoseStatusPacket packet) {
        buf.writeBoolean(packet.isOverdosed);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handle(OverdoseStatusPacket packet, IPayloadContext context) {
        // The work runs on the main thread, and only when the packet flows toward the client.
        context.enqueueWork(() -> {
            if (context.flow().isClientbound()) {
                handleClient(packet);
            }
        });
    }

    /**
     * OnlyIn keeps this method, which touches client-only data, off the dedicated server.
     */
    @OnlyIn(Dist.CLIENT)
    private static void handleClient(OverdoseStatusPacket packet) {
        ClientOverdoseData.setOverdosed(packet.isOverdosed);
    }
}

/*
 * Sends a snapshot of casting and page state from the server to one client. encode writes four
 * numbers, a spell string, three more numbers and two strings in a fixed order, and decode reads
 * them back in that same order. On arrival, handle defers to the main thread. handleClient then
 * pushes the values into ClientMagicData in two calls, cast state first and page state second.
 */
package net.norralix.quasium.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.client.ClientMagicData;

public record MagicStatePacket(float lungs, int capacity, String spell, int cost,
                               float charge, int holdTicks, int coughTicks,
                               String label, String missing) implements CustomPacketPayload {

    public static final Type<MagicStatePacket> ID =
            new Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "magic_state"));

    public static final StreamCodec<FriendlyByteBuf, MagicStatePacket> STREAM_CODEC =
            StreamCodec.of(MagicStatePacket::encode, MagicStatePacket::decode);

    /**
     * This write order is the wire format. decode must read the same types in the same order, or
     * every later field is misread. An empty spell string, not null, stands for "no spell", as
     * handleClient shows.
     */
    private static void encode(FriendlyByteBuf buf, MagicStatePacket packet) {
        buf.writeFloat(packet.lungs);
        buf.writeVarInt(packet.capacity);
        buf.writeUtf(packet.spell);
        buf.writeVarInt(packet.cost);
        buf.writeFloat(packet.charge);
        buf.writeVarInt(packet.holdTicks);
        buf.writeVarInt(packet.coughTicks);
        buf.writeUtf(packet.label);
        buf.writeUtf(packet.missing);
    }

    private static MagicStatePacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so these reads happen in exactly the
        // order encode wrote them.
        return new MagicStatePacket(buf.readFloat(), buf.readVarInt(), buf.readUtf(),
                buf.readVarInt(), buf.readFloat(), buf.readVarInt(), buf.readVarInt(),
                buf.readUtf(), buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handle(MagicStatePacket packet, IPayloadContext context) {
        // enqueueWork moves the update off the network thread onto the main thread. The
        // clientbound check keeps client-only code from running on the other side.
        context.enqueueWork(() -> {
            if (context.flow().isClientbound()) {
                handleClient(packet);
            }
        });
    }

    /**
     * OnlyIn keeps this client-only method out of the dedicated server, which lacks
     * ClientMagicData.
     */
    @OnlyIn(Dist.CLIENT)
    private static void handleClient(MagicStatePacket packet) {
        // An empty spell becomes null. Any other text goes through tryParse, which also yields
        // null when the text is not a valid resource id.
        ClientMagicData.setCastState(packet.lungs, packet.capacity,
                packet.spell.isEmpty() ? null : ResourceLocation.tryParse(packet.spell),
                packet.cost, packet.charge, packet.holdTicks, packet.coughTicks);
        ClientMagicData.setPageState(packet.label, packet.missing);
    }
}

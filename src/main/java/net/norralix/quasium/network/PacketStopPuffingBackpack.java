/*
 * Fieldless request to stop puffing the worn backpack hookah. The unit codec sends nothing on the
 * wire and decodes to one shared instance, so the payload type is the whole message.
 */
package net.norralix.quasium.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PacketStopPuffingBackpack() implements CustomPacketPayload {
    public static final Type<PacketStopPuffingBackpack> ID = new Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "stop_puffing_backpack"));
    public static final StreamCodec<FriendlyByteBuf, PacketStopPuffingBackpack> STREAM_CODEC = StreamCodec.unit(new PacketStopPuffingBackpack());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}

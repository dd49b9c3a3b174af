/*
 * Fieldless request to start puffing the worn backpack hookah. The unit codec sends no bytes and
 * always decodes to the same instance, so the payload type is the whole message.
 */
package net.norralix.quasium.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PacketStartPuffingBackpack() implements CustomPacketPayload {
    public static final Type<PacketStartPuffingBackpack> ID = new Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "start_puffing_backpack"));
    public static final StreamCodec<FriendlyByteBuf, PacketStartPuffingBackpack> STREAM_CODEC = StreamCodec.unit(new PacketStartPuffingBackpack());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}

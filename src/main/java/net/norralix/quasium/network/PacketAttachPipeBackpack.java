/*
 * A field-less request from the client asking to attach a pipe to the backpack hookah.
 * StreamCodec.unit writes no bytes and returns the same instance on decode, so only the type id
 * travels. PacketAttachPipeBackpackHandler does all the work.
 */
package net.norralix.quasium.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PacketAttachPipeBackpack() implements CustomPacketPayload {
    public static final Type<PacketAttachPipeBackpack> ID = new Type<>(
            ResourceLocation.fromNamespaceAndPath("quasium", "attach_pipe_backpack")
    );

    public static final StreamCodec<FriendlyByteBuf, PacketAttachPipeBackpack> STREAM_CODEC =
        StreamCodec.unit(new PacketAttachPipeBackpack());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}

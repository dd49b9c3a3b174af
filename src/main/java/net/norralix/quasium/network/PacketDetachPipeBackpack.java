/*
 * Request with no fields that asks the server to detach the pipe from the player's backpack
 * hookah.
 */
package net.norralix.quasium.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PacketDetachPipeBackpack() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PacketDetachPipeBackpack> ID =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "detach_pipe_backpack"));

    /**
     * The unit codec writes no bytes and decodes every packet to this one shared instance, since
     * the record has no components to carry.
     */
    public static final StreamCodec<FriendlyByteBuf, PacketDetachPipeBackpack> STREAM_CODEC =
            StreamCodec.unit(new PacketDetachPipeBackpack());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}

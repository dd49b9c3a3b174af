/*
 * Payload naming the hookah block the player wants to start puffing from. Its single BlockPos is
 * written by write and read back by the buffer constructor. CustomPacketPayload.codec joins the
 * two into the stream codec used under the start_puffing ID.
 */
package net.norralix.quasium.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PacketStartPuffing(BlockPos blockPos) implements CustomPacketPayload {
    public static final Type<PacketStartPuffing> ID = new Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "start_puffing"));
    public static final StreamCodec<FriendlyByteBuf, PacketStartPuffing> STREAM_CODEC = CustomPacketPayload.codec(PacketStartPuffing::write, PacketStartPuffing::new);

    public PacketStartPuffing(FriendlyByteBuf buffer) {
        this(buffer.readBlockPos());
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.writeBlockPos(blockPos);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}

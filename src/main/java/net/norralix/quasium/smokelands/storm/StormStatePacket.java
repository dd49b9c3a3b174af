package net.norralix.quasium.smokelands.storm;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The Smokelands weather: whether a storm rages. Sent on login, on dimension change,
 * and when a storm starts or ends.
 */
public record StormStatePacket(boolean raging) implements CustomPacketPayload {

    /**
     * This id names the payload on both sides, so the two sides must use the same one.
     */
    public static final Type<StormStatePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("quasium", "cinder_storm"));

    /**
     * The whole payload is a single boolean on the wire.
     */
    public static final StreamCodec<ByteBuf, StormStatePacket> STREAM_CODEC =
            ByteBufCodecs.BOOL.map(StormStatePacket::new, StormStatePacket::raging);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

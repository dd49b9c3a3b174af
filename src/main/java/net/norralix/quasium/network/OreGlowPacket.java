/*
 * Tells the client which block positions to highlight and for how long. The server sends a list of
 * positions plus a duration in ticks. On the client, the duration becomes an absolute end time
 * based on the current level game time, and the positions and end time go to ClientMagicData.
 */
package net.norralix.quasium.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.client.ClientMagicData;

public record OreGlowPacket(List<BlockPos> positions, int durationTicks) implements CustomPacketPayload {

    /**
     * The list codec built from this cap rejects any position list longer than 512, so senders
     * must trim or split larger sets.
     */
    public static final int MAX_POSITIONS = 512;

    public static final Type<OreGlowPacket> ID =
            new Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "ore_glow"));

    /**
     * The wire format is the position list first, then the duration as a VarInt, in the order the
     * constructor takes them.
     */
    public static final StreamCodec<ByteBuf, OreGlowPacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_POSITIONS)), OreGlowPacket::positions,
            ByteBufCodecs.VAR_INT, OreGlowPacket::durationTicks,
            OreGlowPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handle(OreGlowPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.flow().isClientbound()) {
                handleClient(packet);
            }
        });
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleClient(OreGlowPacket packet) {
        // Without a loaded level there is no game time to offset from, so the packet is dropped.
        if (Minecraft.getInstance().level == null) return;
        // The duration is relative, so a game time of 1000 with a duration of 100 gives an end
        // tick of 1100.
        ClientMagicData.setGlowingOres(packet.positions, Minecraft.getInstance().level.getGameTime() + packet.durationTicks);
    }
}

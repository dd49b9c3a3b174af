/*
 * Sends the set of achieved fortune levels from server to client. The set is written as a VarInt
 * count followed by each level as a VarInt, and decode rebuilds it as a new HashSet. The client
 * handler hands that set to ClientOreLuckData on the main thread.
 */
package net.norralix.quasium.network;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.client.ClientOreLuckData;

/**
 * Packet for syncing OreLuckData from server to client.
 */
public record OreLuckDataSyncPacket(Set<Integer> achievedFortuneLevels) implements CustomPacketPayload {
    public static final Type<OreLuckDataSyncPacket> ID = new Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "ore_luck_data_sync"));

    public static final StreamCodec<FriendlyByteBuf, OreLuckDataSyncPacket> STREAM_CODEC =
            StreamCodec.of(OreLuckDataSyncPacket::encode, OreLuckDataSyncPacket::decode);

    /**
     * The leading count controls how many values are read. A count of 0 yields an empty set, and
     * any repeated value would collapse into one entry.
     */
    public static OreLuckDataSyncPacket decode(FriendlyByteBuf buf) {
        int count = buf.readVarInt();
        Set<Integer> levels = new HashSet<>();
        for (int i = 0; i < count; i++) {
            levels.add(buf.readVarInt());
        }
        return new OreLuckDataSyncPacket(levels);
    }

    public static void encode(FriendlyByteBuf buf, OreLuckDataSyncPacket packet) {
        // The size must be written first because decode reads the count before the values. HashSet
        // iteration order is arbitrary, so the order of levels on the wire carries no meaning.
        buf.writeVarInt(packet.achievedFortuneLevels.size());
        for (Integer level : packet.achievedFortuneLevels) {
            // Each Integer is unboxed here, so the set must not contain null.
            buf.writeVarInt(level);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handle(OreLuckDataSyncPacket packet, IPayloadContext context) {
        // The update runs on the main thread, and only for packets flowing toward the client.
        context.enqueueWork(() -> {
            if (context.flow().isClientbound()) {
                handleClient(packet);
            }
        });
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleClient(OreLuckDataSyncPacket packet) {
        // The decoded HashSet is passed straight through to ClientOreLuckData.
        ClientOreLuckData.setAchievedFortuneLevels(packet.achievedFortuneLevels);
    }
}

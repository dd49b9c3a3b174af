/*
 * Server-to-client snapshot of one hookah block's heat, tobacco weight, warmup and optional bowl
 * contents, keyed by the block's position. encode and decode are wired into STREAM_CODEC. They
 * write and read the position first, then the numbers, then a presence flag, then the bowl
 * contents only when present, and the two orders must stay identical.
 */
package net.norralix.quasium.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.component.ModDataComponents;

import org.jetbrains.annotations.Nullable;

public record PacketHookahPuffData(
        BlockPos blockPos,
        float totalHeat,
        int totalTobaccoWeight,
        int warmup,
        @Nullable ModDataComponents.HookahBowlContents bowlContents) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PacketHookahPuffData> ID =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "hookah_puff_data"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketHookahPuffData> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> encode(buf, pkt),
                    (buf) -> decode(buf)
            );

    private static void encode(RegistryFriendlyByteBuf buf, PacketHookahPuffData pkt) {
        buf.writeBlockPos(pkt.blockPos);
        buf.writeFloat(pkt.totalHeat);
        // Tobacco weight is a fixed four-byte int here, unlike warmup's VarInt, so decode must
        // read it with readInt to stay aligned with the buffer.
        buf.writeInt(pkt.totalTobaccoWeight);
        buf.writeVarInt(pkt.warmup);

        // The flag byte lets a null bowlContents make the round trip: false writes nothing more
        // and decodes back to null.
        buf.writeBoolean(pkt.bowlContents != null);
        if (pkt.bowlContents != null) {
            ModDataComponents.HookahBowlContents.STREAM_CODEC.encode(buf, pkt.bowlContents);
        }
    }

    private static PacketHookahPuffData decode(RegistryFriendlyByteBuf buf) {
        BlockPos blockPos = buf.readBlockPos();
        float totalHeat = buf.readFloat();
        int totalTobaccoWeight = buf.readInt();
        int warmup = buf.readVarInt();
        boolean hasContents = buf.readBoolean();
        ModDataComponents.HookahBowlContents bowlContents = hasContents
                ? ModDataComponents.HookahBowlContents.STREAM_CODEC.decode(buf)
                : null;
        return new PacketHookahPuffData(blockPos, totalHeat, totalTobaccoWeight, warmup, bowlContents);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}

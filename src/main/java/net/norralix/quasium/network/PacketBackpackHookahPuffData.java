/*
 * Server-to-client snapshot of the backpack hookah's heat, tobacco weight, warmup and optional
 * bowl contents. STREAM_CODEC routes through encode and decode. These must keep the same field
 * order: heat, weight and warmup, then a presence flag, followed by the bowl contents only when
 * the flag is true.
 */
package net.norralix.quasium.network;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.component.ModDataComponents;

public record PacketBackpackHookahPuffData(
        float totalHeat,
        int totalTobaccoWeight,
        int warmup,
        @Nullable ModDataComponents.HookahBowlContents bowlContents
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PacketBackpackHookahPuffData> ID =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "backpack_hookah_puff_data"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketBackpackHookahPuffData> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> encode(buf, pkt),
                    (buf) -> decode(buf)
            );

    /**
     * Weight and warmup are written as VarInts, so values from 0 to 127 take one byte each; the
     * float always takes four bytes.
     */
    private static void encode(RegistryFriendlyByteBuf buf, PacketBackpackHookahPuffData pkt) {
        buf.writeFloat(pkt.totalHeat);
        buf.writeVarInt(pkt.totalTobaccoWeight);
        buf.writeVarInt(pkt.warmup);

        // A null bowlContents is sent as a lone false flag, and the contents codec is skipped
        // entirely.
        buf.writeBoolean(pkt.bowlContents != null);
        if (pkt.bowlContents != null) {
            ModDataComponents.HookahBowlContents.STREAM_CODEC.encode(buf, pkt.bowlContents);
        }
    }

    private static PacketBackpackHookahPuffData decode(RegistryFriendlyByteBuf buf) {
        float totalHeat = buf.readFloat();
        int totalTobaccoWeight = buf.readVarInt();
        int warmup = buf.readVarInt();

        // When the flag is false the decoded packet carries null, which matches the @Nullable
        // component.
        boolean hasContents = buf.readBoolean();
        ModDataComponents.HookahBowlContents bowlContents = hasContents
                ? ModDataComponents.HookahBowlContents.STREAM_CODEC.decode(buf)
                : null;

        return new PacketBackpackHookahPuffData(totalHeat, totalTobaccoWeight, warmup, bowlContents);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}

/*
 * Carries a hookah block position and which hand the player used for an interaction. write puts
 * the position first and then the boolean, and the buffer constructor reads them back in that same
 * order. The two are paired in STREAM_CODEC, so adding a field means changing both.
 */
package net.norralix.quasium.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PacketModularHookahInteract(BlockPos blockPos, boolean mainHand) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PacketModularHookahInteract> ID =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "modular_hookah_interact"));

    public static final StreamCodec<FriendlyByteBuf, PacketModularHookahInteract> STREAM_CODEC =
            CustomPacketPayload.codec(PacketModularHookahInteract::write, PacketModularHookahInteract::new);

    public PacketModularHookahInteract(FriendlyByteBuf buffer) {
        this(buffer.readBlockPos(), buffer.readBoolean());
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.writeBlockPos(this.blockPos);
        buffer.writeBoolean(this.mainHand);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}

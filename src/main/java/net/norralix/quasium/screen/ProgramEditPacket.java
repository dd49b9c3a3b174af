/*
 * Carries one program-table edit from client to server, tagged with the container id of the menu
 * it was made in. The codec writes the id as a varint, then the edit with its own codec. handle
 * passes the work to enqueueWork, which runs it on the game thread. apply then accepts the edit
 * only for a non-spectator whose open menu is a ProgramTableMenu with a matching id that still
 * passes stillValid.
 */
package net.norralix.quasium.screen;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.golem.program.ProgramEdit;

/**
 * A program edit sent for the player's open program table, applied only if that menu is still the open,
 * valid one.
 */
public record ProgramEditPacket(int containerId, ProgramEdit edit) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ProgramEditPacket> ID =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "program_edit"));

    public static final StreamCodec<ByteBuf, ProgramEditPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            ProgramEditPacket::containerId,
            ProgramEdit.STREAM_CODEC,
            ProgramEditPacket::edit,
            ProgramEditPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handle(ProgramEditPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> packet.apply(context.player()));
    }

    public boolean apply(Player player) {
        // The checks short-circuit in order, so the edit runs only after all of them pass; handle
        // throws away the result.
        return !player.isSpectator()
                && player.containerMenu instanceof ProgramTableMenu menu
                && menu.containerId == containerId
                && menu.stillValid(player)
                && menu.edit(player, edit);
    }
}

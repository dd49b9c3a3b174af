// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.network.registration;

import java.util.List;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** One payload type as a registrar recorded it: codec, handler, phases, direction (null = both), version. */
public record PayloadRegistration<T extends CustomPacketPayload>(
        CustomPacketPayload.Type<T> type,
        StreamCodec<? super FriendlyByteBuf, T> codec,
        IPayloadHandler<T> handler,
        List<Phase> protocols,
        PacketFlow flow,
        String version,
        boolean optional) {
    /** The connection phases a payload may be sent in. */
    public enum Phase {
        CONFIGURATION,
        PLAY
    }
}

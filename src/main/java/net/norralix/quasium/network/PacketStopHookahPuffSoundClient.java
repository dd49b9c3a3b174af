/*
 * Fieldless payload whose arrival calls RingTiming.stoppedByServer. The unit codec sends no bytes,
 * and handle defers the call with enqueueWork so it runs on the main game thread instead of the
 * network thread.
 */
package net.norralix.quasium.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.client.RingTiming;

public record PacketStopHookahPuffSoundClient() implements CustomPacketPayload {
    /**
     * The receiver routes the payload by this ID, so both sides must use the same value.
     */
    public static final Type<PacketStopHookahPuffSoundClient> ID = new Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "stop_hookah_puff_sound_client"));
    public static final StreamCodec<FriendlyByteBuf, PacketStopHookahPuffSoundClient> STREAM_CODEC =
            StreamCodec.unit(new PacketStopHookahPuffSoundClient());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handle(PacketStopHookahPuffSoundClient payload, IPayloadContext context) {
        context.enqueueWork(RingTiming::stoppedByServer);
    }
}

/*
 * Empty payload with no fields: the codec writes nothing and decodes to one shared instance, so
 * only the ID tells the receiver what was sent. Its handler responds by opening the backpack
 * hookah menu.
 */
package net.norralix.quasium.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PacketOpenBackpackHookahGui() implements CustomPacketPayload {
    public static final Type<PacketOpenBackpackHookahGui> ID = new Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "open_backpack_hookah_gui"));
    public static final StreamCodec<FriendlyByteBuf, PacketOpenBackpackHookahGui> STREAM_CODEC =
            StreamCodec.unit(new PacketOpenBackpackHookahGui());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}

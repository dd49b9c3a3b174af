/*
 * Defines the server-to-client payload that names the cart entity id now holding the player's
 * hose, encoded as a single var-int. The handler defers the update to the game thread and passes
 * the id to the client-side cart state.
 */
package net.norralix.quasium.cart;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.client.CartClient;

/** Server → client: the hose holder changed. {@code -1} means the hose is loose again. */
public record CartHosePacket(int cartId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CartHosePacket> ID =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "cart_hose"));

    public static final StreamCodec<ByteBuf, CartHosePacket> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(CartHosePacket::new, CartHosePacket::cartId);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handle(CartHosePacket packet, IPayloadContext context) {
        // The network handler may run off the game thread; enqueueWork moves the client state
        // change onto it.
        context.enqueueWork(() -> handleClient(packet));
    }

    /**
     * Marked client-only because it touches CartClient, which a dedicated server does not have.
     */
    @OnlyIn(Dist.CLIENT)
    private static void handleClient(CartHosePacket packet) {
        CartClient.setConnectedCart(packet.cartId());
    }
}

/*
 * Carries a player's request to start or stop a puff on one cart, as a var-int entity id plus a
 * boolean. On the server the handler looks up the id in the sender's level. It passes the request
 * to the cart only if that player is the hooked holder; otherwise it replies with a CartHosePacket
 * of -1 so the client forgets its hose.
 */
package net.norralix.quasium.cart;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: start or stop pulling a puff through the cart's hose. */
public record CartPipePacket(int cartId, boolean pulling) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CartPipePacket> ID =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "cart_pipe"));

    /**
     * Field order here is the wire order: id first, then the pulling flag.
     */
    public static final StreamCodec<ByteBuf, CartPipePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CartPipePacket::cartId,
            ByteBufCodecs.BOOL, CartPipePacket::pulling,
            CartPipePacket::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handle(CartPipePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only a server player can act, so a context without one does nothing.
            if (!(context.player() instanceof ServerPlayer player))
                return;

            // The id comes from the client and may name any entity or none; the type and holder
            // checks below reject both cases.
            Entity entity = player.level().getEntity(packet.cartId());
            if (entity instanceof HookahMinecart cart && cart.isHeldBy(player)) {
                if (packet.pulling())
                    cart.startPuffing(player);
                else
                    cart.stopPuffing(player);
            } else
                // Not a cart this player holds; tell the client to drop its hose.
                PacketDistributor.sendToPlayer(player, new CartHosePacket(-1));
        });
    }
}

/*
 * Carries a golem's entity id from client to server as one variable-length int; handling looks the
 * id up in the player's level and feeds that golem from the main hand only if the player is not a
 * spectator, the entity is a WorkerGolem, and it is within interaction reach.
 */
package net.norralix.quasium.golem;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client request to feed a golem from the player's main hand. */
public record GolemFeedPacket(int golemId) implements CustomPacketPayload {
    public static final Type<GolemFeedPacket> ID = new Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "golem_feed"));
    /**
     * Only golemId goes on the wire; map converts between the VarInt and the record in both
     * directions.
     */
    public static final StreamCodec<ByteBuf, GolemFeedPacket> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(GolemFeedPacket::new, GolemFeedPacket::golemId);

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }

    public static void handle(GolemFeedPacket packet, IPayloadContext context) {
        // enqueueWork defers the body to the main game thread, since entity lookup and feeding
        // touch world state.
        context.enqueueWork(() -> {
            Player player = context.player();
            // Spectators may not feed.
            if (player.isSpectator()) return;
            // An unknown or unloaded id yields null, which fails the instanceof test, so the
            // request is dropped silently.
            Entity entity = player.level().getEntity(packet.golemId());
            // The server re-checks the client's reach.
            if (entity instanceof WorkerGolem golem && player.canInteractWithEntity(golem, 1))
                golem.feed(player, InteractionHand.MAIN_HAND, true);
        });
    }
}

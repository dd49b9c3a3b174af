package net.norralix.quasium.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.block.ModularHookahBlock;
import net.norralix.quasium.block.entity.ModularHookahBlockEntity;
import net.norralix.quasium.compat.SableCompat;

/**
 * Server side of PacketModularHookahInteract. The client cancels both item and block use on a
 * modular hookah, so the whole interaction runs here.
 */
public final class PacketModularHookahInteractHandler {

    /** 8 blocks from the block centre, squared. */
    private static final double MAX_DISTANCE_SQ = 8.0D * 8.0D;

    private PacketModularHookahInteractHandler() {
    }

    public static void handle(PacketModularHookahInteract payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            Level level = player.level();
            if (!level.isLoaded(payload.blockPos())
                    || SableCompat.distanceSqrToBlockCenter(player, payload.blockPos()) > MAX_DISTANCE_SQ) {
                return;
            }
            if (!(level.getBlockEntity(payload.blockPos()) instanceof ModularHookahBlockEntity be)) return;
            InteractionHand hand = payload.mainHand() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            // handleInteraction also opens the menu, with its advancement, when a shaft is fitted
            // and the player is not sneaking; a false return leaves nothing else to do, as in
            // the block's own useWithoutItem.
            ModularHookahBlock.handleInteraction(be, player.getItemInHand(hand), level, payload.blockPos(), player, hand);
        });
    }
}

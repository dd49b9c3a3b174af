/*
 * Handles a player's request to connect their pipe to a worn backpack hookah. It checks the sender
 * wears one and holds a hookah pipe, and sends a chat message and stops if either is missing. It
 * then removes any nearby block-hookah connections tied to the player and unhooks minecarts.
 * Finally it tells the client the backpack pipe is connected.
 */
package net.norralix.quasium.network;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PacketAttachPipeBackpackHandler {

    public static void handle(PacketAttachPipeBackpack payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            var p = context.player();
            // Only a ServerPlayer sender is handled; anything else makes the request a silent
            // no-op.
            if (!(p instanceof net.minecraft.server.level.ServerPlayer sp)) return;
            // findFirstCurio searches the player's Curios slots, so a backpack hookah kept only in
            // the normal inventory does not count.
            boolean hasBackpackHookah = top.theillusivec4.curios.api.CuriosApi.getCuriosHelper()
                    .findFirstCurio(sp, net.norralix.quasium.item.ModItems.BACKPACK_HOOKAH.get())
                    .isPresent();
            if (!hasBackpackHookah) {
                sp.sendSystemMessage(net.minecraft.network.chat.Component.translatable("quasium.message.no_backpack_hookah"));
                return;
            }

            // The pipe may be in either hand.
            boolean holdingPipe = sp.getMainHandItem().is(net.norralix.quasium.item.ModItems.HOOKAH_PIPE.get())
                    || sp.getOffhandItem().is(net.norralix.quasium.item.ModItems.HOOKAH_PIPE.get());
            if (!holdingPipe) {
                sp.sendSystemMessage(net.minecraft.network.chat.Component.translatable("quasium.message.need_pipe_to_connect"));
                return;
            }

            // AABB of the player's block is 1×1×1, and inflating by 64 makes a box 129 blocks on
            // each side. Connections of this player outside that box are not found or removed.
            var allPlayerConnections = sp.level().getEntitiesOfClass(
                    net.norralix.quasium.entity.HookahConnectionEntity.class,
                    new net.minecraft.world.phys.AABB(sp.blockPosition()).inflate(64.0),
                    e -> e.getAttachedPlayerUUID() != null && e.getAttachedPlayerUUID().equals(sp.getUUID())
            );
            for (var oldConn : allPlayerConnections) {
                var oldBe = sp.level().getBlockEntity(oldConn.getHookahBlockPos());
                // Puffing is stopped only when the hookah block entity still exists; otherwise the
                // connection entity is just discarded.
                if (oldBe instanceof net.norralix.quasium.block.entity.HookahBlockEntity oldHookahBe) {
                    oldConn.stopPuffing(oldHookahBe, sp);
                }
                oldConn.discard();
            }
            // Clearing the client's block-hookah connection is sent only when at least one old
            // connection was removed.
            if (!allPlayerConnections.isEmpty()) {
                net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(
                        sp,
                        new net.norralix.quasium.network.PacketSyncHookahConnection(java.util.Optional.empty())
                );
            }

            net.norralix.quasium.cart.HookahMinecart.unhookAll(sp);

            // The connected state goes only to this player, not to others nearby.
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(
                    sp,
                    new net.norralix.quasium.network.PacketSyncBackpackPipeConnection(true)
            );

            sp.sendSystemMessage(net.minecraft.network.chat.Component.translatable("quasium.message.pipe_attached_backpack"));
        });
    }
}

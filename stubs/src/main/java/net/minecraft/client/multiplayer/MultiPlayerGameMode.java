// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

// The local player's clicks: each posts the client-side event and runs the client-side use, then goes to the server
// player's game mode as the packet would. Inventory clicks go to the host's handler (by default, the server's open menu).
public class MultiPlayerGameMode {
    private GameType localPlayerMode = GameType.SURVIVAL;
    private Handler handler = new Handler() {
    };

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public GameType getPlayerMode() {
        return this.localPlayerMode;
    }

    public void setLocalMode(GameType mode) {
        this.localPlayerMode = mode;
    }

    /** Right-click on a block: the event, the block's use, the item's use on it; then the server's turn. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = this.performUseItemOn(player, hand, hit);
        ServerPlayer server = served(player);
        if (server != null) {
            server.gameMode.useItemOn(server, server.level(), server.getItemInHand(hand), hand, hit);
        }
        return result;
    }

    private InteractionResult performUseItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        if (this.localPlayerMode == GameType.SPECTATOR) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack stack = player.getItemInHand(hand);
        if (!event.getUseBlock().isFalse() && !(player.isSecondaryUseActive() && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty()) && !event.getUseBlock().isTrue())) {
            BlockState state = player.level().getBlockState(hit.getBlockPos());
            ItemInteractionResult used = state.useItemOn(stack, player.level(), player, hand, hit);
            if (used.consumesAction()) return used.result();
            if (used == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult plain = state.useWithoutItem(player.level(), player, hit);
                if (plain.consumesAction()) return plain;
            }
        }
        if (stack.isEmpty() || event.getUseItem().isFalse() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        return stack.useOn(new UseOnContext(player, hand, hit));
    }

    /** Right-click in the air: the event, the item's client-side use; then the server's turn. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        InteractionResult result = InteractionResult.PASS;
        if (this.localPlayerMode != GameType.SPECTATOR) {
            PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
            if (event.isCanceled()) {
                result = event.getCancellationResult();
            } else {
                ItemStack stack = player.getItemInHand(hand);
                if (!player.getCooldowns().isOnCooldown(stack.getItem())) {
                    InteractionResultHolder<ItemStack> used = stack.use(player.level(), player, hand);
                    if (used.getObject() != stack) player.setItemInHand(hand, used.getObject());
                    result = used.getResult();
                }
            }
        }
        ServerPlayer server = served(player);
        if (server != null) {
            server.gameMode.useItem(server, server.level(), server.getItemInHand(hand), hand);
        }
        return result;
    }

    /**
     * Right-click on an entity: the client-side event, then the server player's interaction. The client level shows the
     * served entities themselves, so their own use runs only on the server.
     */
    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        if (this.localPlayerMode == GameType.SPECTATOR) return InteractionResult.PASS;
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, target));
        ServerPlayer server = served(player);
        InteractionResult result = server != null ? server.interactOn(target, hand) : InteractionResult.PASS;
        return event.isCanceled() ? event.getCancellationResult() : result;
    }

    /** The use key let go: the server player's item use ends, then the local player's. */
    public void releaseUsingItem(Player player) {
        ServerPlayer server = served(player);
        if (server != null) server.releaseUsingItem();
        player.releaseUsingItem();
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        this.handler.buttonClick(containerId, buttonId);
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        this.handler.slotClick(containerId, slotId, mouseButton, clickType, player);
    }

    /** The integrated server's player behind the local one, or null. */
    public static ServerPlayer served(Player player) {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.hasSingleplayerServer() ? minecraft.getSingleplayerServer().getPlayerList().getPlayer(player.getUUID()) : null;
    }

    /** By default a click goes to the server player's open menu of that id, as the container packets would. */
    public interface Handler {
        default void buttonClick(int containerId, int buttonId) {
            ServerPlayer server = served(Minecraft.getInstance().player);
            if (server != null && server.containerMenu.containerId == containerId) {
                server.containerMenu.clickMenuButton(server, buttonId);
            }
        }

        default void slotClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
            ServerPlayer server = served(player);
            if (server != null && server.containerMenu.containerId == containerId) {
                server.containerMenu.clicked(slotId, mouseButton, clickType, server);
            }
        }
    }
}

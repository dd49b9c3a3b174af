package net.norralix.quasium.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.block.entity.ModularHookahBlockEntity;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.network.PacketAttachPipeToServer;
import net.norralix.quasium.network.PacketDetachPipeToServer;
import net.norralix.quasium.network.PacketModularHookahInteract;

/**
 * Handles client-side input interception for hookah pipe interactions.
 * Right-clicks on hookahs are intercepted before they can be used for vanilla interactions;
 * clicks on modular hookahs are forwarded to the server.
 */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public class ClientHookahInputHandler {

    /** Current connected hookah position on the client */
    private static BlockPos connectedHookahPos = null;
    /** Whether the player is connected to their backpack */
    private static boolean connectedToBackpack = false;

    /** Timestamp of the last processed interaction for throttling. */
    private static long lastInteractionTime = 0;

    /**
     * Cooldown period in ticks, set to 10 (approximately 0.5 seconds).
     */
    private static final int INTERACTION_COOLDOWN_TICKS = 10;

    /**
     * Sets the connected hookah position.
     *
     * @param pos The position of the connected hookah, or null if disconnected.
     */
    public static void setConnectedHookahPos(BlockPos pos) {
        // The two connections exclude each other: a hookah position clears the backpack flag,
        // while null leaves the flag untouched.
        connectedHookahPos = pos;
        if (pos != null) {
            connectedToBackpack = false;
        }
    }

    /**
     * Gets the currently connected hookah position.
     *
     * @return The connected hookah position, or null if not connected.
     */
    public static BlockPos getConnectedHookahPos() {
        return connectedHookahPos;
    }

    /**
     * Sets whether the player is connected to their backpack.
     *
     * @param connected True if connected to backpack, false otherwise.
     */
    public static void setConnectedToBackpack(boolean connected) {
        // Connecting to the backpack clears the hookah position; false leaves the position
        // untouched.
        connectedToBackpack = connected;
        if (connected) {
            connectedHookahPos = null;
        }
    }

    /**
     * Checks if the player is connected to their backpack.
     *
     * @return True if connected to backpack, false otherwise.
     */
    public static boolean isConnectedToBackpack() {
        return connectedToBackpack;
    }

    /**
     * Handles right-click block interactions with hookahs and pipes.
     * Prevents interference with vanilla Minecraft and other mod interactions.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) return;

        // Throttle interactions to prevent spam
        if (minecraft.level.getGameTime() >= lastInteractionTime
                && minecraft.level.getGameTime() - lastInteractionTime < INTERACTION_COOLDOWN_TICKS) {
            // Cancel the event even when throttled to prevent vanilla/other mod interactions
            event.setCanceled(true);
            // Within 10 game ticks of the last handled click, every block right-click is
            // cancelled, even on other blocks: a click handled at 1000 blocks 1001 to 1009, and
            // 1010 passes.
            event.setUseItem(TriState.TRUE);
            event.setUseBlock(TriState.TRUE);
            return;
        }

        // Only handle main hand to avoid conflicts with off-hand
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            // For non-main hand, still set to default to allow vanilla processing
            event.setUseBlock(TriState.DEFAULT);
            // Returning here sends nothing for the off hand; only the cooldown above can cancel an
            // off-hand click.
            event.setUseItem(TriState.DEFAULT);
            return;
        }

        BlockPos clickedBlockPos = event.getPos();
        // Null for blocks without a block entity; both instanceof checks are then false and the
        // click reaches the default case.
        BlockEntity blockEntity = minecraft.level.getBlockEntity(clickedBlockPos);

        // Compared by Item, so stack size and components do not matter; an empty hand is never the
        // pipe.
        boolean isHoldingPipe = event.getItemStack().getItem() == ModItems.HOOKAH_PIPE.get();
        boolean isShiftKeyDown = minecraft.player.isShiftKeyDown();
        // Case 1 skips the hookah already connected; a pipe click on it is also excluded from case
        // 3 and falls to the default.
        boolean isHookahBlock = blockEntity instanceof HookahBlockEntity;

        // Case 1: Player is holding a pipe and clicking on an UNCONNECTED vanilla hookah
        if (isHoldingPipe && isHookahBlock && !clickedBlockPos.equals(connectedHookahPos)) {
            // Send connection request to server
            PacketDistributor.sendToServer(new PacketAttachPipeToServer(clickedBlockPos));

            // Show feedback message to the player
            minecraft.player.sendSystemMessage(
                    Component.translatable("quasium.message.attempting_attach")
            );

            // Cancel the event to prevent vanilla interaction and other mod interactions
            event.setCanceled(true);
            event.setUseItem(TriState.TRUE);
            event.setUseBlock(TriState.TRUE);
            // Only handled cases restart the cooldown; clicks passed on to vanilla do not.
            lastInteractionTime = minecraft.level.getGameTime();
            return;
        }

        // Case 2: Player is sneaking with empty hand and clicking on a vanilla hookah (detach)
        if (isShiftKeyDown && event.getItemStack().isEmpty() && isHookahBlock) {
            // Block is already confirmed to be a vanilla hookah, so just send the disconnect command.
            PacketDistributor.sendToServer(new PacketDetachPipeToServer(clickedBlockPos));

            // Show feedback message to the player
            minecraft.player.sendSystemMessage(
                    Component.translatable("quasium.message.attempting_detach")
            );

            // Cancel the event to prevent vanilla interaction and other mod interactions
            event.setCanceled(true);
            event.setUseItem(TriState.TRUE);
            event.setUseBlock(TriState.TRUE);
            lastInteractionTime = minecraft.level.getGameTime();
            return;
        }

        // Case 3: Clicking a modular hookah with anything except the Kaifometer or a
        // pipe -> forward the interaction to the server.
        if (blockEntity instanceof ModularHookahBlockEntity
                && !event.getItemStack().is(ModItems.KAIFOMETER.get())
                && !isHoldingPipe) {
            // The main-hand flag is always true here, since off-hand clicks returned earlier.
            PacketDistributor.sendToServer(new PacketModularHookahInteract(
                    clickedBlockPos, event.getHand() == InteractionHand.MAIN_HAND));
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            // Unlike cases 1 and 2, both item and block use are denied, so the client runs neither
            // the held item's nor the block's own use.
            event.setUseItem(TriState.FALSE);
            event.setUseBlock(TriState.FALSE);
            lastInteractionTime = minecraft.level.getGameTime();
            return;
        }

        // Case 4: For all other scenarios, explicitly set event interaction states to DEFAULT
        // This ensures that vanilla Minecraft and other mods can process the interaction normally.
        event.setUseBlock(TriState.DEFAULT);
        event.setUseItem(TriState.DEFAULT);
    }

    /**
     * Handles right-click empty hand interactions.
     * Only add throttling but don't modify the default behavior.
     */
    @SubscribeEvent
    public static void onRightClickEmpty(PlayerInteractEvent.RightClickEmpty event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) return;

        // Throttle interactions for empty clicks too
        if (minecraft.level.getGameTime() >= lastInteractionTime
                && minecraft.level.getGameTime() - lastInteractionTime < INTERACTION_COOLDOWN_TICKS) {
            // Clicks on air are never cancelled; during the cooldown this handler only skips its
            // own check.
            return;
        }

        // Only handle main hand
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        boolean isHoldingPipe = event.getItemStack().getItem() == ModItems.HOOKAH_PIPE.get();
        boolean isShiftKeyDown = minecraft.player.isShiftKeyDown();

        // Case: Right-click without sneaking while holding the pipe and connected only restarts the cooldown
        if (!isShiftKeyDown && isHoldingPipe && connectedHookahPos != null) {
            // Restarting the cooldown here cancels block right-clicks for the next 10 ticks.
            lastInteractionTime = minecraft.level.getGameTime();
        }

        // For all other empty hand interactions, don't interfere at all
        // Let vanilla Minecraft and other mods handle them normally
    }

}

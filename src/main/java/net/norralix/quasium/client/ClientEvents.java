package net.norralix.quasium.client;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.norralix.quasium.client.gui.ProgressionBookScreen;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.network.PacketBackpackHookahPuffDataClientHandler;
import net.norralix.quasium.network.PacketHookahPuffDataClientHandler;
import net.norralix.quasium.progression.ConfigArgs;

/**
 * Client-side event handlers.
 */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public class ClientEvents {

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // In single player the event fires on both logical sides; only the client-side firing
        // opens the book.
        if (event.getEntity().level().isClientSide() &&
            event.getItemStack().getItem() == ModItems.PROGRESSION_BOOK.get()) {
            Minecraft.getInstance().setScreen(new ProgressionBookScreen());
        }
    }

    // Client tick -- drives the overdose hallucination ghosts, the recipe gate
    // and the ring timing.
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        OverdoseHallucinationHandler.clientTick();
        RecipeGate.tick();
        RingTiming.tick(net.minecraft.client.Minecraft.getInstance());
    }

    // Stage render -- draws the hallucination ghosts.
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        OverdoseHallucinationHandler.renderPhantoms(event);
    }

    // Reset the client Kaif value, connection state, synced puff data, overdose
    // state, ring timing and server config values whenever a world is left, so
    // nothing from the previous world leaks in.
    @SubscribeEvent
    public static void onClientLoggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        resetClientState();
    }

    // The client's player is rebuilt on respawn. Reset the Kaif value, the
    // hookah / backpack connection, the overdose state and the ring timing.
    @SubscribeEvent
    public static void onClientRespawn(ClientPlayerNetworkEvent.Clone event) {
        // Respawn keeps the synced puff data and server config values, which resetClientState
        // clears on leaving a world.
        ClientKaifData.setKaifValue(0);
        // Both calls are needed: clearing the hookah position leaves the backpack flag as is, and
        // false leaves the position as is.
        ClientHookahInputHandler.setConnectedHookahPos(null);
        ClientHookahInputHandler.setConnectedToBackpack(false);
        ClientOverdoseData.reset();
        RingTiming.forget();
    }

    private static void resetClientState() {
        ClientKaifData.setKaifValue(0);
        ClientHookahInputHandler.setConnectedHookahPos(null);
        ClientHookahInputHandler.setConnectedToBackpack(false);
        PacketHookahPuffDataClientHandler.clearAllData();
        PacketBackpackHookahPuffDataClientHandler.clearData();
        ClientOverdoseData.reset();
        RingTiming.forget();
        // An empty map replaces the server-sent values, so the next world starts with none of
        // them.
        ConfigArgs.useServerValues(Map.of());
    }
}

/*
 * Registers two client key bindings and, on each client tick, turns their presses into server
 * requests. One key asks to open the backpack hookah screen. The other attaches or detaches the
 * pipe, choosing by the client's cached backpack-connection flag. Registration runs on the mod
 * bus, and polling runs on the game bus in the nested class.
 */
package net.norralix.quasium.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.network.PacketAttachPipeBackpack;
import net.norralix.quasium.network.PacketDetachPipeBackpack;
import net.norralix.quasium.network.PacketOpenBackpackHookahGui;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class ClientBackpackHookahKeyHandler {

    /**
     * Defaults to B, and players can rebind it in the controls screen under the mod's category.
     */
    public static final KeyMapping OPEN_BACKPACK_HOOKAH_GUI_KEY = new KeyMapping(
            "key.quasium.open_backpack_hookah_gui",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B,
            "key.categories.quasium"
    );

    public static final KeyMapping ATTACH_PIPE_BACKPACK_KEY = new KeyMapping(
            "key.quasium.attach_pipe_backpack",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V,
            "key.categories.quasium"
    );

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_BACKPACK_HOOKAH_GUI_KEY);
        event.register(ATTACH_PIPE_BACKPACK_KEY);
    }

    @EventBusSubscriber(modid = "quasium", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
    public static class GameEvents {

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            // With no player there is no server to talk to, so ticks on the title screen send
            // nothing.
            if (mc.player == null) return;

            // Draining consumeClick in a loop sends one packet for each press queued since the
            // last tick, so two quick presses give two requests.
            while (OPEN_BACKPACK_HOOKAH_GUI_KEY.consumeClick()) {
                PacketDistributor.sendToServer(new PacketOpenBackpackHookahGui());
            }

            while (ATTACH_PIPE_BACKPACK_KEY.consumeClick()) {
                // The direction of the toggle comes only from the client-side flag kept by
                // ClientHookahInputHandler.
                if (ClientHookahInputHandler.isConnectedToBackpack()) {
                    PacketDistributor.sendToServer(new PacketDetachPipeBackpack());
                } else {
                    PacketDistributor.sendToServer(new PacketAttachPipeBackpack());
                }
            }
        }
    }
}

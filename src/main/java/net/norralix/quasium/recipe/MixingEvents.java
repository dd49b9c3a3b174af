/*
 * Connects the mixing recipe register to reload and networking. On reload, a CodecDataLoader
 * parses the mixing folder with MixingRecipe.CODEC and passes the result to MixingRecipes.set. The
 * current register is then sent to clients on each datapack sync and through a configuration task
 * while a client connects.
 */
package net.norralix.quasium.recipe;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterConfigurationTasksEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.norralix.quasium.magic.CodecDataLoader;
import net.norralix.quasium.network.MixingDataPacket;

/** Wires the mixing register into the data/network systems: reload, datapack sync, payloads, configuration task. */
@EventBusSubscriber(modid = "quasium")
public final class MixingEvents {
    private MixingEvents() {}

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // MixingRecipes::set receives the parsed map and replaces the whole register.
        event.addListener(new CodecDataLoader<>("mixing", MixingRecipe.CODEC, MixingRecipes::set));
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // One packet is built from the current register and shared by every player in this sync.
        MixingDataPacket packet = MixingDataPacket.current();
        event.getRelevantPlayers().forEach(player -> PacketDistributor.sendToPlayer(player, packet));
    }

    @SubscribeEvent
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // The payload is registered under version "1" and goes only from server to client.
        event.registrar("1")
                .commonToClient(MixingDataPacket.ID, MixingDataPacket.STREAM_CODEC,
                        (payload, context) -> MixingDataPacket.handle(payload, context));
    }

    @SubscribeEvent
    public static void onRegisterConfigurationTasks(RegisterConfigurationTasksEvent event) {
        // The task is given this connection's listener so it can send the packet to that client.
        event.register(new MixingDataPacket.Task(event.getListener()));
    }
}

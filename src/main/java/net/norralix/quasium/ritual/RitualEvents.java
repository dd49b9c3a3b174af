/*
 * Wires ritual recipes and ritual packets into NeoForge. On every data reload the recipes are read
 * from the "ritual" data folder into RitualRecipes. The current set is sent to clients both during
 * connection configuration and on each datapack sync. The ritual, dash and ready payloads are
 * registered under one shared protocol version.
 */
package net.norralix.quasium.ritual;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.configuration.ServerConfigurationPacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.ConfigurationTask;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.configuration.ICustomConfigurationTask;
import net.neoforged.neoforge.network.event.RegisterConfigurationTasksEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.norralix.quasium.magic.CodecDataLoader;
import net.norralix.quasium.ritual.armor.Smokestep;
import net.norralix.quasium.ritual.brazier.RitualPressPacket;

@EventBusSubscriber(modid = "quasium")
public final class RitualEvents {
    public static final String FOLDER = "ritual";

    private RitualEvents() {
    }

    @SubscribeEvent
    public static void onAddReloadListeners(final AddReloadListenerEvent event) {
        // Each reload decodes the files in FOLDER with RitualRecipe.CODEC and hands the result to
        // RitualRecipes::set.
        event.addListener(new CodecDataLoader<>(FOLDER, RitualRecipe.CODEC, RitualRecipes::set));
    }

    @SubscribeEvent
    public static void onDatapackSync(final OnDatapackSyncEvent event) {
        // One packet is built and sent to every relevant player. That is the joining player on
        // login, or everyone on a reload.
        final RitualRecipesPacket packet = RitualRecipesPacket.current();
        event.getRelevantPlayers().forEach(player -> PacketDistributor.sendToPlayer(player, packet));
    }

    @SubscribeEvent
    public static void onRegisterPayloads(final RegisterPayloadHandlersEvent event) {
        // Client and server must register the same version string, so "1" has to change whenever a
        // payload layout changes. commonToClient lets the recipe packet be sent during both
        // configuration and play, and this class uses both.
        event.registrar("1")
                .commonToClient(
                        RitualRecipesPacket.TYPE,
                        RitualRecipesPacket.STREAM_CODEC,
                        RitualRecipesPacket::handle
                )
                .playToServer(
                        Smokestep.DashPacket.TYPE,
                        Smokestep.DashPacket.STREAM_CODEC,
                        Smokestep.DashPacket::handle
                )
                .playToServer(
                        RitualPressPacket.TYPE,
                        RitualPressPacket.STREAM_CODEC,
                        RitualPressPacket::handle
                )
                .playToClient(
                        Smokestep.ReadyPacket.TYPE,
                        Smokestep.ReadyPacket.STREAM_CODEC,
                        Smokestep.ReadyPacket::handle
                );
    }

    @SubscribeEvent
    public static void onConfigurationTasks(final RegisterConfigurationTasksEvent event) {
        event.register(new SyncTask(event.getListener()));
    }

    /**
     * run sends the recipes and then marks its own task finished. NeoForge holds the connection in
     * configuration until each registered task reports finishing under its type.
     */
    private record SyncTask(ServerConfigurationPacketListener listener) implements ICustomConfigurationTask {
        /**
         * The type passed to finishCurrentTask must be this same TYPE, or configuration does not
         * move past the task.
         */
        private static final ConfigurationTask.Type TYPE = new ConfigurationTask.Type(
                ResourceLocation.fromNamespaceAndPath("quasium", "ritual_recipes"));

        @Override
        public void run(final Consumer<CustomPacketPayload> sender) {
            sender.accept(RitualRecipesPacket.current());
            listener.finishCurrentTask(TYPE);
        }

        @Override
        public ConfigurationTask.Type type() {
            return TYPE;
        }
    }
}

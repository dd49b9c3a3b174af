/*
 * Connects tobacco variety data and the hybrid collection to game events. On each reload it adds a
 * loader for tobacco_variety entries. On datapack sync it sends the parsed definitions to the
 * affected players. It registers both client-bound payloads, and on login it sends the player's
 * discovered hybrids.
 */
package net.norralix.quasium.selection.genetics;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.norralix.quasium.item.TobaccoVarieties;
import net.norralix.quasium.magic.CodecDataLoader;

/**
 * Wiring for the varieties datapack registry:
 * <ul>
 *   <li>{@link AddReloadListenerEvent} — load {@code tobacco_variety/*.json} on every <em>reload</em>;</li>
 *   <li>{@link OnDatapackSyncEvent} — push the parsed set to clients on login/sync;</li>
 *   <li>payload registration, and sending each player's hybrid collection on login.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "quasium")
public final class VarietyEvents {

    private VarietyEvents() {
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // The loader decodes each entry with VarietyDefinition.CODEC, which rejects star values
        // outside 1..5, and passes the results to TobaccoVarieties.load.
        event.addListener(new CodecDataLoader<>("tobacco_variety", VarietyDefinition.CODEC, TobaccoVarieties::load));
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // One payload is built from the server's current table and reused for every recipient.
        VarietySyncPayload payload = new VarietySyncPayload(TobaccoVarieties.all());
        event.getRelevantPlayers().forEach(player -> {
            PacketDistributor.sendToPlayer(player, payload);
        });
    }

    @SubscribeEvent
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("quasium");
        registrar.playToClient(VarietySyncPayload.TYPE, VarietySyncPayload.STREAM_CODEC, VarietySyncPayload::handle);
        // Both payloads are registered as play-to-client, so only the server sends them.
        registrar.playToClient(HybridCollectionPayload.TYPE, HybridCollectionPayload.STREAM_CODEC, HybridCollectionPayload::handle);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The instanceof check skips players that are not ServerPlayer instances.
        if (event.getEntity() instanceof ServerPlayer player) HybridCollection.sync(player);
    }
}

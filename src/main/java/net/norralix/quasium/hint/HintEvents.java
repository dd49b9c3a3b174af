package net.norralix.quasium.hint;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.norralix.quasium.magic.CodecDataLoader;

/** Data-driven hints: scenes are loaded from the {@code hints} datapack folder, rebuilt on every reload, and
 * sent to the relevant players whenever datapacks are synced. The {@link HintScenesPacket} payload is registered
 * here as well. */
@EventBusSubscriber(modid = "quasium")
public final class HintEvents {
  private HintEvents() {}

  /**
   * Written by the reload listener and read on datapack sync. The map starts empty, so a sync
   * before the first load sends no scenes. It is swapped whole, never edited in place.
   */
  private static volatile Map<ResourceLocation, HintScene> scenes = Map.of();

  @SubscribeEvent
  public static void onAddReloadListeners(AddReloadListenerEvent event) {
    // Map.copyOf takes an immutable snapshot. Readers only ever see one complete load, and later
    // changes to the loader's map cannot reach them.
    event.addListener(new CodecDataLoader<>("hints", HintScene.CODEC, loaded -> scenes = Map.copyOf(loaded)));
  }

  @SubscribeEvent
  public static void onDatapackSync(OnDatapackSyncEvent event) {
    HintScenesPacket packet = new HintScenesPacket(scenes);
    // One packet is built and shared by every relevant player, so all of them receive the same
    // snapshot.
    event.getRelevantPlayers().forEach(player -> PacketDistributor.sendToPlayer(player, packet));
  }

  @SubscribeEvent
  public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
    event.registrar("quasium")
        .playToClient(HintScenesPacket.TYPE, HintScenesPacket.STREAM_CODEC, HintScenesPacket::handle);
  }
}

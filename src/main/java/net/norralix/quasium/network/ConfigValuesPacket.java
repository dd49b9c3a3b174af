/*
 * Sends the map of synced config values from server to client in two ways. A configuration task
 * pushes the current values while a client joins, then lets the join continue. A reload of the
 * common config broadcasts the values to every connected player. On receipt, the client passes the
 * values to ConfigArgs.useServerValues on its main thread, except over an in-memory connection,
 * where it passes an empty map.
 */
package net.norralix.quasium.network;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.configuration.ServerConfigurationPacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ConfigurationTask;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.network.configuration.ICustomConfigurationTask;
import net.neoforged.neoforge.network.event.RegisterConfigurationTasksEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.norralix.quasium.progression.ConfigArgs;

/**
 * The synced config values, seeded to every client as it joins and resent
 * when the common config reloads
 */
@EventBusSubscriber(modid = "quasium")
public record ConfigValuesPacket(Map<String, String> values) implements CustomPacketPayload {
  public static final Type<ConfigValuesPacket> ID = new Type<>(
      ResourceLocation.fromNamespaceAndPath("quasium", "config_values"));

  /**
   * Caps each value string at 262144 characters; keys use the default string limit.
   */
  private static final int VALUE_CHARS = 256 * 1024;

  public static final StreamCodec<ByteBuf, ConfigValuesPacket> STREAM_CODEC =
      ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.stringUtf8(VALUE_CHARS))
          .map(ConfigValuesPacket::new, packet -> new HashMap<>(packet.values()));

  public static ConfigValuesPacket current() {
    return new ConfigValuesPacket(ConfigArgs.localValues());
  }

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return ID;
  }

  public static void handle(ConfigValuesPacket packet, IPayloadContext context) {
    // Read before the work is queued; a memory connection means the client is joined to its own
    // integrated server.
    boolean ownServer = context.connection().isMemoryConnection();
    context.enqueueWork(() -> ConfigArgs.useServerValues(ownServer ? Map.of() : packet.values));
  }

  @SubscribeEvent
  public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
    // Registered under version 1 and handled only on the client side.
    event.registrar("1").commonToClient(
        ID,
        STREAM_CODEC,
        ConfigValuesPacket::handle);
  }

  @SubscribeEvent
  public static void onConfigReloaded(ModConfigEvent.Reloading event) {
    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
    // A reload with no running server, or a reload of a non-common config, sends nothing.
    if (server == null || event.getConfig().getType() != ModConfig.Type.COMMON) {
      return;
    }
    // Runs the broadcast on the server thread through execute.
    server.execute(() -> server.getPlayerList()
        .broadcastAll(new ClientboundCustomPayloadPacket(current())));
  }

  @SubscribeEvent
  public static void onRegisterConfigurationTasks(RegisterConfigurationTasksEvent event) {
    event.register(new Task(event.getListener()));
  }

  /** Seeds the client during the configuration phase of joining */
  public record Task(ServerConfigurationPacketListener listener) implements ICustomConfigurationTask {
    public static final ConfigurationTask.Type TYPE = new ConfigurationTask.Type(
        ResourceLocation.fromNamespaceAndPath("quasium", "config_values"));

    @Override
    public void run(Consumer<CustomPacketPayload> sender) {
      sender.accept(current());
      // Marks this task done right after sending, so the join can move on to the next
      // configuration task.
      this.listener.finishCurrentTask(TYPE);
    }

    @Override
    public ConfigurationTask.Type type() {
      return TYPE;
    }
  }
}

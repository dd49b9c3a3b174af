package net.norralix.quasium.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.handling.SimplePayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistration;
import net.norralix.quasium.Config;
import net.norralix.quasium.Kit;
import net.norralix.quasium.client.ClientKaifData;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.golem.GolemFeedPacket;
import net.norralix.quasium.progression.ConfigArgs;

import org.junit.jupiter.api.Test;

class NetworkJobsTest {

    /** Job 81: the main registrar's payloads are registered each way, and a kaif update reaches the client's kaif. */
    @Test
    void mainPayloadsTravelToTheirHandlers() {
        assertEquals(PacketFlow.CLIENTBOUND, NetworkRegistry.get(KaifUpdatePacket.ID.id()).flow());
        assertEquals(PacketFlow.SERVERBOUND, NetworkRegistry.get(ClaimBookRewardPacket.ID.id()).flow());
        assertEquals(PacketFlow.SERVERBOUND, NetworkRegistry.get(GolemFeedPacket.ID.id()).flow());
        assertEquals(2, NetworkRegistry.get(SmokecraftDataPacket.ID.id()).protocols().size(), "smokecraft data also goes in configuration");

        ServerPlayer host = Kit.host().player;
        PlayerKaifData.setKaifValue(host, 17);
        deliver(last(host, KaifUpdatePacket.class), Minecraft.getInstance().player, PacketFlow.CLIENTBOUND, null);
        assertEquals(17, ClientKaifData.getKaifValue());
    }

    /** Job 82: kaif survives death through the clone and is sent again on respawn; login sends the player's data. */
    @Test
    void playerDataFollowsCloneAndRespawn() {
        ServerPlayer before = Kit.player(Kit.spot());
        assertNotNull(last(before, OreLuckDataSyncPacket.class), "login syncs ore luck");
        PlayerKaifData.setKaifValue(before, 33);

        ServerPlayer after = Kit.player(before.blockPosition());
        Kit.host().post(new PlayerEvent.Clone(after, before, true));
        assertEquals(33, PlayerKaifData.getKaifValue(after));
        Kit.host().post(new PlayerEvent.PlayerRespawnEvent(after, false));
        assertEquals(33, last(after, KaifUpdatePacket.class).kaifValue());
    }

    /** Job 83: joining clients get the server's config values and smokecraft data; a remote client uses them; a reload resends them. */
    @Test
    void serverConfigValuesReachClients() {
        ServerPlayer host = Kit.host().player;
        ConfigValuesPacket joined = last(host, ConfigValuesPacket.class);
        assertEquals(String.valueOf(Config.ZONE_RADIUS_T1.get()), joined.values().get("ZONE_RADIUS_T1"));
        assertFalse(last(host, SmokecraftDataPacket.class).spells().isEmpty(), "spells go out on join");

        Map<String, String> remote = new HashMap<>(joined.values());
        remote.put("ZONE_RADIUS_T1", String.valueOf(Config.ZONE_RADIUS_T1.get() + 3));
        Connection toRemoteServer = new Connection(PacketFlow.CLIENTBOUND) {
            @Override
            public boolean isMemoryConnection() {
                return false;
            }
        };
        try {
            deliver(new ConfigValuesPacket(remote), Minecraft.getInstance().player, PacketFlow.CLIENTBOUND, toRemoteServer);
            assertEquals(Config.ZONE_RADIUS_T1.get() + 3, ConfigArgs.synced(Config.ZONE_RADIUS_T1));
        } finally {
            ConfigArgs.useServerValues(Map.of());
        }

        int sent = host.connection.sentPayloads().size();
        ModConfig common = Kit.host().container.getConfigs().stream()
                .filter(config -> config.getFileName().equals("quasium-common.toml")).findFirst().orElseThrow();
        Kit.host().post(new ModConfigEvent.Reloading(common));
        Kit.tick(1);
        List<CustomPacketPayload> after = host.connection.sentPayloads();
        assertTrue(after.subList(sent, after.size()).stream().anyMatch(ConfigValuesPacket.class::isInstance), "a reload resends the values");
    }

    /** Sync rules: the join data (book articles, hint scenes, notes and spells, mixing) and a config value past a string packet's length survive the wire whole; unsent config values fall back to the local ones. */
    @Test
    void syncRules() {
        ServerPlayer host = Kit.host().player;
        com.google.gson.Gson gson = new com.google.gson.Gson();
        ProgressionArticlesSyncPacket articles = last(host, ProgressionArticlesSyncPacket.class);
        assertFalse(articles.articles().isEmpty());
        ProgressionArticlesSyncPacket articlesBack = wire(ProgressionArticlesSyncPacket.STREAM_CODEC, articles);
        assertEquals(articles.articles().stream().map(article -> article.getId() + " " + gson.toJson(article)).toList(),
                articlesBack.articles().stream().map(article -> article.getId() + " " + gson.toJson(article)).toList());
        for (CustomPacketPayload join : List.of(last(host, net.norralix.quasium.hint.HintScenesPacket.class),
                SmokecraftDataPacket.current(), MixingDataPacket.current())) {
            assertEquals(join, wire(NetworkRegistry.get(join.type().id()).codec(), join), join.type().id() + " survives the wire");
        }
        ConfigValuesPacket long_ = new ConfigValuesPacket(Map.of("LONG_LIST", "7/".repeat(20000)));
        assertEquals(long_, wire(ConfigValuesPacket.STREAM_CODEC, long_), "a 40000 character value gets through");

        double strength = Config.TOBACCO_STRENGTH_MULTIPLIER.get();
        try {
            ConfigArgs.useServerValues(Map.of("TOBACCO_STRENGTH_MULTIPLIER", String.valueOf(strength + 0.25)));
            assertEquals(strength + 0.25, ConfigArgs.synced(Config.TOBACCO_STRENGTH_MULTIPLIER), "a sent value is the server's");
            assertEquals(Config.SMOKE_JAR_MINUTES.get().intValue(), ConfigArgs.synced(Config.SMOKE_JAR_MINUTES), "an unsent one is local");
        } finally {
            ConfigArgs.useServerValues(Map.of());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T wire(net.minecraft.network.codec.StreamCodec codec, T packet) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), Kit.host().registryAccess);
        codec.encode(buf, packet);
        T back = (T) codec.decode(buf);
        assertFalse(buf.isReadable(), "no bytes left over");
        return back;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void deliver(CustomPacketPayload payload, Player receiver, PacketFlow flow, Connection connection) {
        PayloadRegistration registration = NetworkRegistry.get(payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), Kit.host().registryAccess);
        registration.codec().encode(buf, payload);
        CustomPacketPayload decoded = (CustomPacketPayload) registration.codec().decode(buf);
        assertTrue(NetworkRegistry.handle(decoded, new SimplePayloadContext(receiver, flow, connection, reply -> { })));
    }

    static <T> T last(ServerPlayer player, Class<T> type) {
        List<CustomPacketPayload> sent = player.connection.sentPayloads();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (type.isInstance(sent.get(i))) {
                return type.cast(sent.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " sent to " + player.getGameProfile().getName());
    }
}

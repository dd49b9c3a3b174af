/*
 * Checks that the mod's payloads are registered with the right direction and protocols, reach
 * their handlers, and survive encoding. Payloads sent to a player are read back with last from the
 * connection's recorded list, which also lets a test compare counts before and after an event.
 * wire encodes and decodes through a codec and fails if any bytes are left over. deliver does the
 * same through the registration's codec and then passes the decoded payload to
 * NetworkRegistry.handle. The config tests set server values with ConfigArgs.useServerValues and
 * reset them to an empty map in a finally block, so later tests read local values again.
 */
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
        ServerPlayer host = Kit.host().player;
        // Each direction is read from the registration found by the payload's id.
        assertEquals(PacketFlow.CLIENTBOUND, NetworkRegistry.get(KaifUpdatePacket.ID.id()).flow());
        assertEquals(PacketFlow.SERVERBOUND, NetworkRegistry.get(ClaimBookRewardPacket.ID.id()).flow());
        assertEquals(PacketFlow.SERVERBOUND, NetworkRegistry.get(GolemFeedPacket.ID.id()).flow());
        // Two protocols mean the smokecraft data is registered for play and for the configuration
        // phase.
        assertEquals(2, NetworkRegistry.get(SmokecraftDataPacket.ID.id()).protocols().size(), "smokecraft data also goes in configuration");

        // No tick runs before the next assertion, so the update must reach the client's kaif while
        // setKaifValue is still running.
        PlayerKaifData.setKaifValue(host, 17);
        assertEquals(17, ClientKaifData.getKaifValue(), "the local player's client gets its kaif");
    }

    /** Job 82: kaif survives death through the clone and is sent again on respawn; login sends the player's data. */
    @Test
    void playerDataFollowsCloneAndRespawn() {
        // A freshly joined player already has its login payloads recorded, so the ore luck sync
        // can be found at once.
        ServerPlayer before = Kit.player(Kit.spot());
        assertNotNull(last(before, OreLuckDataSyncPacket.class), "login syncs ore luck");
        PlayerKaifData.setKaifValue(before, 33);

        before.hurt(before.damageSources().fellOutOfWorld(), Float.MAX_VALUE);
        // The count is taken after setKaifValue(33) and the death, so the update sent by the set
        // itself cannot satisfy the respawn check.
        int sent = before.connection.sentPayloads().size();
        // respawn returns a new ServerPlayer; reading 33 from it shows the clone carried the kaif
        // over.
        ServerPlayer after = Kit.host().server.getPlayerList().respawn(before, false);
        assertEquals(33, PlayerKaifData.getKaifValue(after));
        List<CustomPacketPayload> payloads = after.connection.sentPayloads();
        assertTrue(payloads.subList(sent, payloads.size()).stream()
                .anyMatch(payload -> payload instanceof KaifUpdatePacket update && update.kaifValue() == 33), "respawn resends kaif");
    }

    /** Job 83: joining clients get the server's config values and smokecraft data; a remote client uses them; a reload resends them. */
    @Test
    void serverConfigValuesReachClients() {
        ServerPlayer host = Kit.host().player;
        // The join payload carries each config value as a string keyed by its field name.
        ConfigValuesPacket joined = last(host, ConfigValuesPacket.class);
        assertEquals(String.valueOf(Config.ZONE_RADIUS_T1.get()), joined.values().get("ZONE_RADIUS_T1"));
        assertFalse(last(host, SmokecraftDataPacket.class).spells().isEmpty(), "spells go out on join");

        Map<String, String> remote = new HashMap<>(joined.values());
        // Raising the value by 3 makes the remote map differ from the local config in exactly one
        // key.
        remote.put("ZONE_RADIUS_T1", String.valueOf(Config.ZONE_RADIUS_T1.get() + 3));
        // Reporting isMemoryConnection as false makes the delivery look like it came over a real
        // network rather than from the integrated server; the assertion after it shows the handler
        // then adopts the values.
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
            // Resets to an empty map so the +3 value cannot leak into later tests.
            ConfigArgs.useServerValues(Map.of());
        }

        int sent = host.connection.sentPayloads().size();
        // Finds the common config by file name; orElseThrow fails the test if that file name
        // changes.
        ModConfig common = Kit.host().container.getConfigs().stream()
                .filter(config -> config.getFileName().equals("quasium-common.toml")).findFirst().orElseThrow();
        Kit.host().post(new ModConfigEvent.Reloading(common));
        // The check runs after one tick, so a resend queued by the reload event still counts.
        Kit.tick(1);
        List<CustomPacketPayload> after = host.connection.sentPayloads();
        assertTrue(after.subList(sent, after.size()).stream().anyMatch(ConfigValuesPacket.class::isInstance), "a reload resends the values");
    }

    /** Sync rules: the join data (book articles, hint scenes, notes and spells, mixing) and a config value past a string packet's length survive the wire whole; unsent config values fall back to the local ones. */
    @Test
    void syncRules() {
        ServerPlayer host = Kit.host().player;
        // Articles are compared as their id plus Gson JSON, in order, so every serialised field
        // must match after the trip.
        com.google.gson.Gson gson = new com.google.gson.Gson();
        ProgressionArticlesSyncPacket articles = last(host, ProgressionArticlesSyncPacket.class);
        assertFalse(articles.articles().isEmpty());
        ProgressionArticlesSyncPacket articlesBack = wire(ProgressionArticlesSyncPacket.STREAM_CODEC, articles);
        assertEquals(articles.articles().stream().map(article -> article.getId() + " " + gson.toJson(article)).toList(),
                articlesBack.articles().stream().map(article -> article.getId() + " " + gson.toJson(article)).toList());
        for (CustomPacketPayload join : List.of(last(host, net.norralix.quasium.hint.HintScenesPacket.class),
                SmokecraftDataPacket.current(), MixingDataPacket.current())) {
            // Each join payload goes through the codec found by its own id and must come back
            // equal.
            assertEquals(join, wire(NetworkRegistry.get(join.type().id()).codec(), join), join.type().id() + " survives the wire");
        }
        // Two characters repeated 20000 times give 40000, past the 32767-character default limit
        // of Minecraft's string reads.
        ConfigValuesPacket long_ = new ConfigValuesPacket(Map.of("LONG_LIST", "7/".repeat(20000)));
        assertEquals(long_, wire(ConfigValuesPacket.STREAM_CODEC, long_), "a 40000 character value gets through");

        double strength = Config.TOBACCO_STRENGTH_MULTIPLIER.get();
        try {
            // Only this key is sent; the 0.25 offset separates it from the local value, while
            // SMOKE_JAR_MINUTES, being unsent, has to fall back to local.
            ConfigArgs.useServerValues(Map.of("TOBACCO_STRENGTH_MULTIPLIER", String.valueOf(strength + 0.25)));
            assertEquals(strength + 0.25, ConfigArgs.synced(Config.TOBACCO_STRENGTH_MULTIPLIER), "a sent value is the server's");
            assertEquals(Config.SMOKE_JAR_MINUTES.get().intValue(), ConfigArgs.synced(Config.SMOKE_JAR_MINUTES), "an unsent one is local");
        } finally {
            ConfigArgs.useServerValues(Map.of());
        }
    }

    /** Synced-config rules: lists travel as text (an empty server list stays empty, an unsent one is local), and the seal's anvil page and the tea drying page read the server's numbers until logout. */
    @Test
    void syncedListsAndRecipeNumbers() {
        // Called only to make sure the host is set up before configs and recipes are read.
        Kit.host();
        // Copied now so the later comparisons use the local list as it was before any server
        // values.
        List<Integer> local = List.copyOf(net.norralix.quasium.mind.MindConfig.TIER_INSIGHT.get());
        int hits = net.norralix.quasium.ecology.EcologyConfig.SEAL_ANVIL_HITS.getAsInt();
        int maxKaif = net.norralix.quasium.ecology.EcologyConfig.SEAL_CRAFT_MAX_KAIF.getAsInt();
        int drying = net.norralix.quasium.ecology.EcologyConfig.TEA_DRYING_SECONDS.getAsInt();
        // Both recipes are looked up once and read again after the reset, which shows they read
        // the numbers at call time and keep no copy.
        var seal = net.norralix.quasium.recipe.AnvilRecipes.getRecipes().stream()
                .filter(recipe -> recipe.output() == net.norralix.quasium.tea.SealBlocks.SOBRIETY_SEAL_ITEM).findFirst().orElseThrow();
        var tea = net.norralix.quasium.recipe.DryingRecipes.find(
                new net.minecraft.world.item.ItemStack(net.norralix.quasium.tea.TeaBlocks.TEA_LEAF.get()));
        try {
            // Sending the local values as text and reading them back must give the same list.
            ConfigArgs.useServerValues(ConfigArgs.localValues());
            assertEquals(local, ConfigArgs.synced(net.norralix.quasium.mind.MindConfig.TIER_INSIGHT), "a list survives the trip as text");
            // Lists use "/" between entries; for "3/6/9/12" the assertion expects tier 2 to read
            // 6, the second entry, and the empty string for TIER_NOTE_ML is meant to give an empty
            // list.
            ConfigArgs.useServerValues(Map.of("TIER_INSIGHT", "3/6/9/12", "TIER_NOTE_ML", "",
                    "SEAL_ANVIL_HITS", String.valueOf(hits + 3), "SEAL_CRAFT_MAX_KAIF", String.valueOf(maxKaif + 7),
                    "TEA_DRYING_SECONDS", String.valueOf(drying + 5)));
            assertEquals(6, net.norralix.quasium.mind.MindConfig.tier(net.norralix.quasium.mind.MindConfig.TIER_INSIGHT, 2));
            assertTrue(ConfigArgs.synced(net.norralix.quasium.mind.MindConfig.TIER_NOTE_ML).isEmpty(), "an empty server list stays empty");
            assertEquals(List.copyOf(net.norralix.quasium.mind.MindConfig.TIER_TREATISES.get()),
                    ConfigArgs.synced(net.norralix.quasium.mind.MindConfig.TIER_TREATISES), "an unsent list is local");
            assertEquals(hits + 3, seal.hitsRequired());
            // With a cap of maxKaif + 7, that value is allowed and one more is refused, so the cap
            // is inclusive.
            assertTrue(seal.allows(maxKaif + 7) && !seal.allows(maxKaif + 8), "the server's kaif cap, inclusive");
            // Seconds become ticks at 20 per second, so drying + 5 seconds is (drying + 5) * 20
            // ticks.
            assertEquals((drying + 5) * 20, tea.dryingTime());
        } finally {
            ConfigArgs.useServerValues(Map.of());
        }
        assertEquals(local, ConfigArgs.synced(net.norralix.quasium.mind.MindConfig.TIER_INSIGHT));
        assertEquals(hits, seal.hitsRequired());
        assertEquals(drying * 20, tea.dryingTime(), "after logout the local numbers are back");
    }

    /** Codec rules: the hand-written payload codecs, read back through their registrations, give the packet that was sent, both sides of every optional part. */
    @Test
    void handWrittenCodecsRoundTrip() {
        Kit.host();
        var bowl = new net.norralix.quasium.component.ModDataComponents.HookahBowlContents(
                List.of(new net.norralix.quasium.component.ModDataComponents.BowlTobaccoGroup("regular", "mint", "regular", 0.5F, List.of())),
                Map.of(0, 0, 3, 0), java.util.Set.of(), false);
        // A negative x and a large z make any codec that dropped a sign or high bits fail the
        // equality check.
        net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(-12, 70, 300001);
        // The list covers both sides of each optional part: a full bowl and a null bowl, and a
        // present and an empty connection position.
        for (CustomPacketPayload packet : List.of(
                new PacketHookahPuffData(pos, 81.5F, 3750, 40, bowl),
                new PacketHookahPuffData(pos, 0F, 0, 0, null),
                new PacketSyncHookahConnection(java.util.Optional.of(pos)),
                new PacketSyncHookahConnection(java.util.Optional.empty()),
                new MagicStatePacket(12.5F, 60, "quasium:frost_breath", 7, 0.75F, 33, 4, "Frost", "heat"),
                new PacketSpawnSmoke(42, new net.minecraft.world.phys.Vec3(0.25, -1, 3.5), 0xFFAA3300, 9),
                new TobaccoDataSyncPacket(java.util.Set.of("mint", "anise"), java.util.Set.of(1.5F, 0.25F), Map.of("mint", true, "cola", false)),
                new OreLuckDataSyncPacket(java.util.Set.of(1, 3)),
                new PacketModularHookahInteract(pos, false))) {
            assertEquals(packet, wire(NetworkRegistry.get(packet.type().id()).codec(), packet), packet.type().id() + " survives the wire");
        }
    }

    /**
     * Raw types let one helper take any codec; the cast back to T holds because the codec both
     * wrote and read that packet.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T wire(net.minecraft.network.codec.StreamCodec codec, T packet) {
        // The buffer carries the host's registry access for codecs that need registries.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), Kit.host().registryAccess);
        codec.encode(buf, packet);
        T back = (T) codec.decode(buf);
        // Leftover bytes would mean decode read less than encode wrote.
        assertFalse(buf.isReadable(), "no bytes left over");
        return back;
    }

    /**
     * Runs the same round trip as wire, but then hands the result to its handler with the given
     * receiver, flow and connection.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void deliver(CustomPacketPayload payload, Player receiver, PacketFlow flow, Connection connection) {
        PayloadRegistration registration = NetworkRegistry.get(payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), Kit.host().registryAccess);
        registration.codec().encode(buf, payload);
        CustomPacketPayload decoded = (CustomPacketPayload) registration.codec().decode(buf);
        // handle returning false means no handler took the payload.
        assertTrue(NetworkRegistry.handle(decoded, new SimplePayloadContext(receiver, flow, connection, reply -> { })));
    }

    /**
     * Searches from the end, so the newest payload of the type is returned; if none was sent, it
     * throws an AssertionError naming the player.
     */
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

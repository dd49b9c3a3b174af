package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.jetbrains.annotations.Nullable;

/**
 * Shared setup for the advancement game tests: a real player whose sent packets the tests can read
 * back, the translation keys of sent messages, and how to award every criterion at once.
 */
final class AdvancementTestKit {
    private AdvancementTestKit() {}

    /** A real server player with a connection that sends nothing. */
    static ServerPlayer realPlayer(GameTestHelper helper, String name) {
        // An empty list the caller never sees, so payloads are still filed but nothing reads them
        // back.
        return realPlayer(helper, name, new ArrayList<>());
    }

    /** Same, but every custom payload the player is sent is also filed into {@code received}, so tests can check which payloads actually went out. */
    static ServerPlayer realPlayer(GameTestHelper helper, String name, List<CustomPacketPayload> received) {
        return realPlayer(helper, name, received, new ArrayList<>());
    }

    /** Same, but also files every overlay chat line (action bar) into {@code actionBar}. */
    static ServerPlayer realPlayer(GameTestHelper helper, String name,
            List<CustomPacketPayload> received, List<Component> actionBar) {
        ServerLevel level = helper.getLevel();
        ServerPlayer player = new ServerPlayer(level.getServer(), level,
                new GameProfile(UUID.randomUUID(), name), ClientInformation.createDefault());
        // The connection is swapped before the player is handed out, so every packet sent to it
        // goes through SilentConnection.send and into the lists.
        player.connection = new SilentConnection(player, received, actionBar);
        return player;
    }

    /** The translation keys behind a list of messages, for asserting which message was sent. */
    static List<String> keys(List<Component> lines) {
        return lines.stream()
                .map(line -> {
                    ComponentContents contents = line.getContents();
                    // A message that is not translatable falls back to its plain text, so literal
                    // lines can still be compared.
                    return contents instanceof TranslatableContents key ? key.getKey() : line.getString();
                })
                .toList();
    }

    /** Earns a quasium advancement by awarding every criterion it has. */
    static void complete(ServerPlayer player, String advancement) {
        AdvancementHolder holder = player.server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("quasium", advancement));
        PlayerAdvancements progress = player.getAdvancements();
        // Only the remaining criteria are awarded, so an advancement that is already earned is
        // left unchanged.
        for (String criterion : progress.getOrStartProgress(holder).getRemainingCriteria()) {
            progress.award(holder, criterion);
        }
    }

    /**
     * True only when the advancement exists under the quasium namespace and is done; an unknown
     * name gives false instead of failing.
     */
    static boolean earned(ServerPlayer player, String advancement) {
        AdvancementHolder holder = player.server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("quasium", advancement));
        return holder != null && player.getAdvancements().getOrStartProgress(holder).isDone();
    }

    /** A connection that sends nothing, only files what the tests read back. */
    private static final class SilentConnection extends ServerGamePacketListenerImpl {
        private final List<CustomPacketPayload> received;
        private final List<Component> actionBar;

        SilentConnection(ServerPlayer player, List<CustomPacketPayload> received, List<Component> actionBar) {
            // A server-side connection that never gets a channel; both send overloads are
            // replaced, so nothing is written to it.
            super(player.server, new Connection(PacketFlow.SERVERBOUND), player,
                    CommonListenerCookie.createInitial(player.getGameProfile(), false));
            this.received = received;
            this.actionBar = actionBar;
        }

        @Override
        public void send(Packet<?> packet) {
            // These two checks are independent, and any other packet is dropped.
            if (packet instanceof ClientboundCustomPayloadPacket custom) {
                received.add(custom.payload());
            }
            // Only overlay lines (the action bar) are kept; ordinary chat lines are dropped.
            if (packet instanceof ClientboundSystemChatPacket chat && chat.overlay()) {
                actionBar.add(chat.content());
            }
        }

        /**
         * Packets sent with a listener are filed the same way, and the listener is never called.
         */
        @Override
        public void send(Packet<?> packet, @Nullable PacketSendListener listener) {
            send(packet);
        }
    }
}

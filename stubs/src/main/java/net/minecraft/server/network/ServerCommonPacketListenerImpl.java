// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;

/** The server end of a player's connection: every packet sent through it is recorded (see {@link #sentPackets}). */
public class ServerCommonPacketListenerImpl {
    protected final MinecraftServer server;
    protected final Connection connection;
    private final List<Packet<?>> sent = new ArrayList<>();
    private final List<CustomPacketPayload> payloads = new ArrayList<>();
    private boolean disconnected;
    private Component disconnectReason;
    /** The client end, where an integrated server's local player receives what is sent. */
    private java.util.function.Consumer<Packet<?>> client = packet -> {
    };

    public ServerCommonPacketListenerImpl(MinecraftServer server, Connection connection, CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
        if (packet instanceof ClientboundCustomPayloadPacket custom) {
            payloads.add(custom.payload());
        }
        client.accept(packet);
    }

    /** Hands every packet sent from now on to the client end as well. */
    public void deliverTo(java.util.function.Consumer<Packet<?>> client) {
        this.client = client;
    }

    /** Sends the packet; the listener is not called, as nothing goes over a wire. */
    public void send(Packet<?> packet, @Nullable PacketSendListener listener) {
        send(packet);
    }

    /** Sends a custom payload, wrapped in its clientbound packet. */
    public void send(CustomPacketPayload payload) {
        send(new ClientboundCustomPayloadPacket(payload));
    }

    public Connection getConnection() {
        return connection;
    }

    /** Every packet sent so far, in order. */
    public List<Packet<?>> sentPackets() {
        return sent;
    }

    /** Every custom payload sent so far, in order. */
    public List<CustomPacketPayload> sentPayloads() {
        return payloads;
    }

    public void disconnect(Component reason) {
        disconnected = true;
        disconnectReason = reason;
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    public Component disconnectReason() {
        return disconnectReason;
    }
}

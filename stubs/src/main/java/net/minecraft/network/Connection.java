// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

public class Connection {
    private final PacketFlow receiving;
    private final List<Packet<?>> sent = new ArrayList<>();
    private boolean connected = true;
    private Component disconnectedReason;

    public Connection(PacketFlow receiving) {
        this.receiving = receiving;
    }

    public PacketFlow getReceiving() {
        return receiving;
    }

    public PacketFlow getSending() {
        return receiving.getOpposite();
    }

    public void send(Packet<?> packet) {
        send(packet, null);
    }

    public void send(Packet<?> packet, PacketSendListener listener) {
        send(packet, listener, true);
    }

    public void send(Packet<?> packet, PacketSendListener listener, boolean flush) {
        if (!connected) return;
        sent.add(packet);
        if (listener != null) listener.onSuccess();
    }

    public List<Packet<?>> sentPackets() {
        return Collections.unmodifiableList(sent);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return false;
    }

    public boolean isMemoryConnection() {
        return true;
    }

    public void disconnect(Component reason) {
        connected = false;
        disconnectedReason = reason;
    }

    public Component getDisconnectedReason() {
        return disconnectedReason;
    }

    public void tick() {
    }
}

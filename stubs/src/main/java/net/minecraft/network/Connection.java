// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

// A connection in memory: what is sent is recorded, and written to its channel once it sits on one.
public class Connection extends SimpleChannelInboundHandler<Packet<?>> {
    private final PacketFlow receiving;
    private final List<Packet<?>> sent = new ArrayList<>();
    private boolean connected = true;
    private Component disconnectedReason;
    private Channel channel;

    public Connection(PacketFlow receiving) {
        this.receiving = receiving;
    }

    @Override
    public void channelActive(ChannelHandlerContext context) throws Exception {
        super.channelActive(context);
        this.channel = context.channel();
    }

    // Incoming packets are not handled: the stand-in gives a connection no listener to run them.
    @Override
    protected void channelRead0(ChannelHandlerContext context, Packet<?> packet) {
    }

    public Channel channel() {
        return channel;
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

    /**
     * Unlike Minecraft's Connection, which writes without flushing when flush is false and calls
     * the listener only once the write completes, this stub ignores flush, always flushes, and
     * calls onSuccess at once. After disconnect, packets are dropped, not queued.
     */
    public void send(Packet<?> packet, PacketSendListener listener, boolean flush) {
        if (!connected) return;
        sent.add(packet);
        if (channel != null) channel.writeAndFlush(packet);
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
        if (channel != null) channel.close();
    }

    public Component getDisconnectedReason() {
        return disconnectedReason;
    }

    public void tick() {
    }
}

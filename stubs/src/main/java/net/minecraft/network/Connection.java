// Stand-in for Minecraft's Connection: one end of a connection; the packets it receives wait for its tick, which hands
// them to its packet listener. The two ends of a local (memory) connection are joined, so what one end sends the
// other receives, as objects (a mod payload is encoded and decoded by its channel); another end sends nowhere.
package net.minecraft.network;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

public class Connection extends SimpleChannelInboundHandler<Packet<?>> {
    private final Queue<Packet<?>> received = new ConcurrentLinkedQueue<>();
    private Connection peer;
    private PacketListener packetListener;

    public Connection(PacketFlow receiving) {
    }

    public static Connection connectToLocalServer(Connection server) {
        Connection client = new Connection(PacketFlow.CLIENTBOUND);
        client.peer = server;
        server.peer = client;
        return client;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext context, Packet<?> packet) {
        received.add(packet);
    }

    public void send(Packet<?> packet) {
        if (peer != null) {
            peer.channelRead0(null, packet);
        }
    }

    public void setListener(PacketListener packetListener) {
        this.packetListener = packetListener;
    }

    public void tick() {
        for (Packet<?> packet = received.poll(); packet != null; packet = received.poll()) {
            packetListener.handlePacket(packet);
        }
    }

    public boolean isConnected() {
        return peer != null;
    }

    public void disconnect() {
        if (peer != null) {
            peer.peer = null;
            peer = null;
        }
    }
}

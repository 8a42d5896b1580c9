// Stand-in for Minecraft's Connection: a netty handler in a given direction; packets received and sent go nowhere.
package net.minecraft.network;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

public class Connection extends SimpleChannelInboundHandler<Packet<?>> {
    public Connection(PacketFlow receiving) {
    }

    @Override
    protected void channelRead0(ChannelHandlerContext context, Packet<?> packet) {
    }

    public void send(Packet<?> packet) {
    }
}

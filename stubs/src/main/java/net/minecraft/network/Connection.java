// Stand-in for Minecraft's Connection: a connection in a given direction; no channel, packets sent go nowhere.
package net.minecraft.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

public class Connection {
    public Connection(PacketFlow receiving) {
    }

    public void send(Packet<?> packet) {
    }
}

// Stand-in for Minecraft's Connection: a connection in a given direction; no channel, nothing is sent.
package net.minecraft.network;

import net.minecraft.network.protocol.PacketFlow;

public class Connection {
    public Connection(PacketFlow receiving) {
    }
}

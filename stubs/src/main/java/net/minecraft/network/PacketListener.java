// Stand-in for Minecraft's PacketListener: the side that handles the packets a connection receives.
package net.minecraft.network;

import net.minecraft.network.protocol.Packet;

public interface PacketListener {
    void handlePacket(Packet<?> packet);
}

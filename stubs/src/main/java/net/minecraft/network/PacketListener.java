// Stand-in for Minecraft's PacketListener: the side that handles a connection's packets; no handling here.
package net.minecraft.network;

public interface PacketListener {
}

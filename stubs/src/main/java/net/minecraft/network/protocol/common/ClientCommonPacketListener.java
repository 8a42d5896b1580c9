// Stand-in for Minecraft's ClientCommonPacketListener: the client side of any connection phase; no handling here.
package net.minecraft.network.protocol.common;

import net.minecraft.network.PacketListener;

public interface ClientCommonPacketListener extends PacketListener {
}

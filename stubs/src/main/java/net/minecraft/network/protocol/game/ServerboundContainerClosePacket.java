// Stand-in for Minecraft's ServerboundContainerClosePacket: the player closed the open menu's screen.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

public record ServerboundContainerClosePacket(int containerId) implements Packet<PacketListener> {
}

// Stand-in for Minecraft's ServerboundChatPacket: a chat message the player typed; unsigned.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

public record ServerboundChatPacket(String message) implements Packet<PacketListener> {
}

// Stand-in for Minecraft's ClientboundSetTimePacket: the game time of the client's level.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetTimePacket(long gameTime) implements Packet<ClientGamePacketListener> {
}

// Stand-in for Minecraft's ClientboundSetHealthPacket: the health of the client's own player (its food is not sent).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetHealthPacket(float health) implements Packet<ClientGamePacketListener> {
}

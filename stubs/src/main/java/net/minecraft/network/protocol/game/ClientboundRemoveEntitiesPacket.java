// Stand-in for Minecraft's ClientboundRemoveEntitiesPacket: entities the client is no longer told of.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;

public record ClientboundRemoveEntitiesPacket(List<Integer> entityIds) implements Packet<ClientGamePacketListener> {
}

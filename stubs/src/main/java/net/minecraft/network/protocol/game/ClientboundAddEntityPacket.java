// Stand-in for Minecraft's ClientboundAddEntityPacket: an entity the client is now told of: its id, type and place.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public record ClientboundAddEntityPacket(int id, EntityType<?> type, Vec3 position, float yRot, float xRot)
        implements Packet<ClientGamePacketListener> {
}

// Stand-in for Minecraft's ClientboundTeleportEntityPacket: where an entity the client knows of now is.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

public record ClientboundTeleportEntityPacket(int id, Vec3 position, float yRot, float xRot)
        implements Packet<ClientGamePacketListener> {
}

// Stand-in for Minecraft's ClientboundPlayerPositionPacket: where the server put the client's own player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

public record ClientboundPlayerPositionPacket(Vec3 position, float yRot, float xRot)
        implements Packet<ClientGamePacketListener> {
}

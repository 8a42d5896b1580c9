// Stand-in for Minecraft's ClientboundRespawnPacket: the player is now in another level (with its type).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public record ClientboundRespawnPacket(ResourceKey<Level> dimension, DimensionType dimensionType)
        implements Packet<ClientGamePacketListener> {
}

// Stand-in for Minecraft's ClientboundLoginPacket: what a joining client is told first: its player's id, the level it
// is in (with its type) and its game mode.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public record ClientboundLoginPacket(int playerId, ResourceKey<Level> dimension, DimensionType dimensionType,
        GameType gameType) implements Packet<ClientGamePacketListener> {
}

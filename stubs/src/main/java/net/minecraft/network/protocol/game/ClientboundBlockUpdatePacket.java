// Stand-in for Minecraft's ClientboundBlockUpdatePacket: the state of a block the client is told of.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;

public record ClientboundBlockUpdatePacket(BlockPos pos, BlockState blockState)
        implements Packet<ClientGamePacketListener> {
}

// Stand-in for Minecraft's LevelData: the level's respawn point.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public interface LevelData {
    record RespawnData(BlockPos pos) {
    }
}

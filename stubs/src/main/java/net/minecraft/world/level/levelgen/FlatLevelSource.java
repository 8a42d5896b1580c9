// Stand-in for Minecraft's FlatLevelSource: a generator of layers of blocks; answers the heights its layers give, but
// fills no chunk with them.
package net.minecraft.world.level.levelgen;

import java.util.List;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class FlatLevelSource extends ChunkGenerator {
    private final List<BlockState> layers;

    public FlatLevelSource(List<BlockState> layers) {
        this.layers = layers;
    }

    @Override
    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level,
            RandomState random) {
        for (int i = Math.min(layers.size(), level.getHeight()) - 1; i >= 0; i--) {
            if (type.isOpaque().test(layers.get(i))) {
                return level.getMinY() + i + 1;
            }
        }
        return level.getMinY();
    }

    @Override
    public int getSeaLevel() {
        return -63;
    }
}

// Stand-in for Minecraft's LevelChunk: a view of a 16-wide column of the level's stored blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos chunkPos) {
        super(chunkPos);
        this.level = level;
    }

    public int getSectionIndexFromSectionY(int sectionY) {
        return sectionY - level.getMinSectionY();
    }

    public LevelChunkSection getSection(int index) {
        return new LevelChunkSection(level, chunkPos.getMinBlockX(), (level.getMinSectionY() + index) << 4,
                chunkPos.getMinBlockZ());
    }
}

// Stand-in for Minecraft's ChunkAccess: a chunk's position; nothing is saved.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;

    protected ChunkAccess(ChunkPos chunkPos) {
        this.chunkPos = chunkPos;
    }

    public void markUnsaved() {
    }
}

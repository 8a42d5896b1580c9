// Stand-in for Minecraft's ServerChunkCache: keeps the level's chunk generator and its chunk map; chunks are not loaded.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;

public class ServerChunkCache {
    private final ChunkGenerator generator;
    public final ChunkMap chunkMap;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.generator = generator;
        this.chunkMap = new ChunkMap(level);
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }
}

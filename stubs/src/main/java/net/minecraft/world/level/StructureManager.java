// Stand-in for Minecraft's StructureManager: no structures are generated, so it finds no starts.
package net.minecraft.world.level;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    public StructureStart getStartForStructure(Structure structure, ChunkAccess chunk) {
        return null;
    }
}

/*
 * Finds where an underground lab structure starts in each candidate chunk and hands piece
 * placement to LabLayout. The site is the chunk's minimum-corner column, rejected unless both
 * worldgen heightmaps agree there and the ground is near sea level. The center is then dropped
 * deep below the ocean-floor height.
 */
package com.telnevio.world;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
import com.telnevio.registry.ModStructures;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class LabStructure extends Structure {

    /**
     * Built from StructureSettings alone, so no extra fields are serialized.
     */
    public static final MapCodec<LabStructure> CODEC = Structure.simpleCodec(LabStructure::new);

    public LabStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        int x = chunk.getMinBlockX();
        int z = chunk.getMinBlockZ();

        LevelHeightAccessor heightLimit = context.heightAccessor();
        ChunkGenerator generator = context.chunkGenerator();
        RandomState random = context.randomState();

        // Both heightmaps are sampled at the same corner column, so their difference reflects only
        // what lies above the floor there.
        int floor = generator.getFirstOccupiedHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, heightLimit, random);
        int ground = generator.getFirstOccupiedHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, heightLimit, random);

        // The site is skipped when the two heightmaps differ by more than one block, or when the
        // ground is below the generator's getSeaLevel value minus one.
        if (ground - floor > 1 || ground < generator.getSeaLevel() - 1) {
            return Optional.empty();
        }

        // 30 blocks below the ground, kept above the world bottom and no higher than Y 24.
        int yUpper = Mth.clamp(floor - 30, Compat.minY(heightLimit) + 12, 24);
        // Example: floor 64 with min Y -64 gives clamp(34, -52, 24) = 24; floor 40 gives 10.
        BlockPos center = new BlockPos(x, yUpper, z);
        // The layout lambda runs later, reusing this context and center.
        return Optional.of(new GenerationStub(center,
                builder -> LabLayout.generate(builder, context, center)));
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.ABANDONED_LAB.get();
    }
}

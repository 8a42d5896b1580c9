/*
 * Chooses where a checkpoint generates: it anchors the piece at the chunk's minimum corner, asks
 * SurfaceSites for a floor height over a 25 by 25 area and returns no stub when none is found.
 * Otherwise it adds one CheckpointPiece, seeded from the context random, whose layout is then
 * rebuilt from that seed.
 */
package com.telnevio.world;

import com.mojang.serialization.MapCodec;
import com.telnevio.registry.ModStructures;

import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class CheckpointStructure extends Structure {

    /**
     * The structure holds no settings of its own, so the codec only reads StructureSettings.
     */
    public static final MapCodec<CheckpointStructure> CODEC = simpleCodec(CheckpointStructure::new);

    public CheckpointStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        int x0 = chunk.getMinBlockX();
        int z0 = chunk.getMinBlockZ();
        // The height search covers the full footprint from the chunk corner, not only this chunk,
        // since the piece extends into neighbouring chunks.
        OptionalInt floor = SurfaceSites.floor(context, x0, z0,
                CheckpointPiece.SIZE, CheckpointPiece.SIZE, 6);
        if (floor.isEmpty()) return Optional.empty();
        int y0 = floor.getAsInt();
        // The stub sits at the footprint centre, matching CheckpointPiece.center().
        return Optional.of(new GenerationStub(new BlockPos(x0 + CheckpointPiece.SIZE / 2, y0,
                z0 + CheckpointPiece.SIZE / 2), builder -> builder.addPiece(
                new CheckpointPiece(x0, y0, z0, context.random().nextLong()))));
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.CHECKPOINT.get();
    }
}

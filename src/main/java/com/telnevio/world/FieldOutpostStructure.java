/*
 * Places a field outpost when SurfaceSites.floor finds a height over a SIZE-by-SIZE square
 * starting at the chunk's minimum corner. The stub is centred on that square and adds one
 * FieldOutpostPiece at that corner and height.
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

/** A surface site: {@link SurfaceSites} finds where it sits. */
public class FieldOutpostStructure extends Structure {

    public static final MapCodec<FieldOutpostStructure> CODEC = simpleCodec(FieldOutpostStructure::new);

    public FieldOutpostStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        ChunkPos cp = ctx.chunkPos();
        int x0 = cp.getMinBlockX(), z0 = cp.getMinBlockZ();
        final int S = FieldOutpostPiece.SIZE;
        OptionalInt y = SurfaceSites.floor(ctx, x0, z0, S, S, 6);
        if (y.isEmpty()) return Optional.empty();
        // With SIZE 23, S / 2 is 11, so the stub sits at x0 + 11, z0 + 11. The long drawn here
        // becomes the piece seed, which postProcess uses to rebuild its random source on every
        // chunk pass, so each pass makes the same choices.
        return Optional.of(new GenerationStub(new BlockPos(x0 + S / 2, y.getAsInt(), z0 + S / 2),
                b -> b.addPiece(new FieldOutpostPiece(x0, y.getAsInt(), z0, ctx.random().nextLong()))));
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.FIELD_OUTPOST.get();
    }
}

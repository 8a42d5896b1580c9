/*
 * Chooses where a convoy goes in each chunk. It starts at the chunk's minimum X and two blocks in
 * from its minimum Z, then asks SurfaceSites.floor for a height over the 29 by 13 footprint. If a
 * height comes back, it returns a stub whose builder adds one ConvoyPiece.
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

/** Places a single ConvoyPiece on the surface near the chunk's corner, if a suitable floor is found. */
public class ConvoyStructure extends Structure {
    public static final MapCodec<ConvoyStructure> CODEC = simpleCodec(ConvoyStructure::new);

    public ConvoyStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        int x0 = chunk.getMinBlockX();
        int z0 = chunk.getMinBlockZ() + 2;
        OptionalInt site = SurfaceSites.floor(context, x0, z0, ConvoyPiece.LENGTH, ConvoyPiece.WIDTH, 4);
        if (site.isEmpty()) return Optional.empty(); // no suitable ground — no convoy
        int y0 = site.getAsInt();
        // Integer division puts the stub centre at x0 + 14 and z0 + 8. The piece seed is drawn
        // once here, and ConvoyPiece rebuilds all its randomness from that stored seed.
        return Optional.of(new GenerationStub(new BlockPos(x0 + ConvoyPiece.LENGTH / 2, y0, z0 + ConvoyPiece.WIDTH / 2),
                builder -> builder.addPiece(new ConvoyPiece(x0, y0, z0, context.random().nextLong()))));
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.CONVOY.get();
    }
}

/*
 * Chooses where the SCP-682 vault generates: it checks for dry land at the chunk's middle block,
 * picks a buried floor height, centres the 29-block piece on that point, and adds a Vault682Piece
 * together with a LabShaftPiece that rises from just above the lobby to the surface.
 */
package com.telnevio.world;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
import com.telnevio.registry.ModStructures;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class Vault682Structure extends Structure {
    /**
     * Decodes only the shared StructureSettings and builds the structure from them.
     */
    public static final MapCodec<Vault682Structure> CODEC = simpleCodec(Vault682Structure::new);

    public Vault682Structure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        int cx = chunk.getMiddleBlockX();
        int cz = chunk.getMiddleBlockZ();

        // Comparing the two heightmaps below rejects spots where the surface sits more than one
        // block above the ocean-floor height, as over water, or below sea level minus 1.
        int floorY = context.chunkGenerator().getFirstOccupiedHeight(cx, cz, Heightmap.Types.OCEAN_FLOOR_WG,
                context.heightAccessor(), context.randomState());
        int surfaceY = context.chunkGenerator().getFirstOccupiedHeight(cx, cz, Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(), context.randomState());
        // only on dry land at or above sea level
        if (surfaceY - floorY > 1 || surfaceY < context.chunkGenerator().getSeaLevel() - 1) {
            return Optional.empty();
        }

        // y0 goes 35 below the ground, but never within 16 of the world bottom and never above 12:
        // e.g. floor 70 with bottom -64 gives max(-48, 35) = 35, clamped to 12; floor 40 gives 5.
        int y0 = Math.max(Compat.minY(context.heightAccessor()) + 16, floorY - 35);
        y0 = Mth.clamp(y0, Compat.minY(context.heightAccessor()) + 16, 12);

        // (29 - 1) / 2 = 14, so the piece spans cx - 14 to cx + 14 and its centre column is the
        // chunk's middle block.
        int x0 = cx - (Vault682Piece.SIZE - 1) / 2;
        int z0 = cz - (Vault682Piece.SIZE - 1) / 2;

        BlockPos pos = new BlockPos(cx, y0, cz);
        int shaftY0 = y0 + Vault682Piece.SHAFT_OFFSET;
        // Surface height is sampled at local (2, 2), the middle of the lobby's 3 x 3 shaft hole;
        // shaftTop is at least one piece height above the shaft start.
        int topY = context.chunkGenerator().getFirstOccupiedHeight(x0 + 2, z0 + 2, Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(), context.randomState()) + 1;
        int shaftTop = Math.max(topY, shaftY0 + Vault682Piece.HEIGHT);
        int vaultY0 = y0;
        return Optional.of(new GenerationStub(pos, builder -> {
            // Each piece gets its own seed from the context random, drawn for the vault first and
            // then the shaft.
            builder.addPiece(new Vault682Piece(x0, vaultY0, z0, context.random().nextLong()));
            builder.addPiece(new LabShaftPiece(x0, shaftY0, z0, shaftTop, context.random().nextLong()));
        }));
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.VAULT_682.get();
    }
}

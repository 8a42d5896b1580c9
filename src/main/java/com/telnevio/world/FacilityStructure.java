/*
 * Decides where a containment site may generate and assembles it from three pieces: the site piece
 * for its kind, an access shaft and the shared facility wing. findGenerationPoint samples two
 * heightmaps at the chunk's middle block, rejects water-covered or below-sea-level spots, derives
 * the site floor from the kind's depth, and hands three seeds to the pieces in a fixed order. The
 * nested Kind enum gives each site its depth, the wear passed to the wing, its site piece class
 * and its registered structure type. Each codec builds the structure with one fixed Kind, so the
 * kind itself is never read from the settings.
 */
package com.telnevio.world;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
import com.telnevio.registry.ModStructures;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * One of the eight containment structures.
 *
 * <p>Each places its own site piece underground, a shaft from above the site
 * up to the surface, and a facility wing beside the site.
 */
public class FacilityStructure extends Structure {

    /** The eight sites. */
    public enum Kind {
        BIO(22), HEAVY(30), ARCHIVE(14), LIGHT(18),
        CHAOS(16), SCP106(26), ISOLATION(24), MEDICAL(20);

        /** Blocks below the ground at which the site is placed. */
        final int depth;

        Kind(int depth) { this.depth = depth; }

        /** Wear of the wing's walls and floors. */
        float wear() {
            // Passed to FacilityWingPiece, where it drives the worn-block chance, the dead-light
            // chance, the knocked chairs and whether blood is scattered at all.
            return switch (this) {
                case BIO -> 0.15F;
                case HEAVY, LIGHT -> 0.25F;
                case ARCHIVE, CHAOS -> 0.4F;
                case SCP106 -> 0.5F;
                case ISOLATION -> 0.3F;
                case MEDICAL -> 0.35F;
            };
        }

        /** The site piece for this kind. */
        FacilityPiece piece(int x0, int y0, int z0, long seed) {
            return switch (this) {
                case BIO -> new BioSitePiece(x0, y0, z0, seed);
                case HEAVY -> new HeavySectorPiece(x0, y0, z0, seed);
                case ARCHIVE -> new ArchivePiece(x0, y0, z0, seed);
                case LIGHT -> new LightContainmentPiece(x0, y0, z0, seed);
                case CHAOS -> new InsurgencyBunkerPiece(x0, y0, z0, seed);
                case SCP106 -> new Scp106ChamberPiece(x0, y0, z0, seed);
                case ISOLATION -> new Scp096IsolationPiece(x0, y0, z0, seed);
                case MEDICAL -> new MedicalWingPiece(x0, y0, z0, seed);
            };
        }
    }

    /**
     * simpleCodec decodes only the StructureSettings. The Kind comes from whichever of these eight
     * codecs is used, so each codec must stay paired with the StructureType that type() returns
     * for the same kind.
     */
    public static final MapCodec<FacilityStructure> BIO_CODEC =
            simpleCodec(s -> new FacilityStructure(s, Kind.BIO));
    public static final MapCodec<FacilityStructure> HEAVY_CODEC =
            simpleCodec(s -> new FacilityStructure(s, Kind.HEAVY));
    public static final MapCodec<FacilityStructure> ARCHIVE_CODEC =
            simpleCodec(s -> new FacilityStructure(s, Kind.ARCHIVE));
    public static final MapCodec<FacilityStructure> LIGHT_CODEC =
            simpleCodec(s -> new FacilityStructure(s, Kind.LIGHT));
    public static final MapCodec<FacilityStructure> CHAOS_CODEC =
            simpleCodec(s -> new FacilityStructure(s, Kind.CHAOS));
    public static final MapCodec<FacilityStructure> SCP106_CODEC =
            simpleCodec(s -> new FacilityStructure(s, Kind.SCP106));
    public static final MapCodec<FacilityStructure> ISOLATION_CODEC =
            simpleCodec(s -> new FacilityStructure(s, Kind.ISOLATION));
    public static final MapCodec<FacilityStructure> MEDICAL_CODEC =
            simpleCodec(s -> new FacilityStructure(s, Kind.MEDICAL));

    private final Kind kind;

    public FacilityStructure(StructureSettings settings, Kind kind) {
        super(settings);
        this.kind = kind;
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        int cx = chunk.getMiddleBlockX();
        int cz = chunk.getMiddleBlockZ();

        int ground = context.chunkGenerator().getFirstOccupiedHeight(
                cx, cz, Heightmap.Types.OCEAN_FLOOR_WG,
                context.heightAccessor(), context.randomState());
        int surface = context.chunkGenerator().getFirstOccupiedHeight(
                cx, cz, Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(), context.randomState());
        // Only on dry land at or above sea level.
        if (surface - ground > 1
                || surface < context.chunkGenerator().getSeaLevel() - 1) {
            // OCEAN_FLOOR_WG ignores water and WORLD_SURFACE_WG counts it, so a gap of more than
            // one block means standing water. For example, ground 60 and surface 64 gives 4 > 1,
            // and the chunk is rejected.
            return Optional.empty();
        }

        // The site sits kind.depth below the ground but never closer than 8 blocks to the world's
        // minimum height. For example, HEAVY with ground 70 gives y0 40; with ground -40 and a
        // minimum height of -64, -70 is raised to -56.
        int y0 = Math.max(ground - kind.depth, Compat.minY(context.heightAccessor()) + 8);
        // The site's corner is set 20 blocks west and 15 blocks north of the chunk's middle, and
        // the wing is placed east of the site from this same x0.
        int x0 = cx - 20;
        int z0 = cz - 15;
        // The shaft runs from above the site up to the surface.
        int top = context.chunkGenerator().getFirstOccupiedHeight(x0 + 2, z0 + 2,
                Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(),
                context.randomState()) + 1;
        // The shaft's top comes from the surface height at x0+2, z0+2, one block up, and is kept
        // at least 6 above its bottom. A low surface therefore still yields a 6-block shaft.
        int shaftBottom = y0 + FacilityPiece.SHAFT_OFFSET;
        int shaftTop = Math.max(top, shaftBottom + 6);

        // The three nextLong calls run in this order inside the builder. Reordering or inserting a
        // draw changes every piece's seed, and so the generated layout.
        return Optional.of(new GenerationStub(new BlockPos(cx, y0, cz), builder -> {
            builder.addPiece(kind.piece(x0, y0, z0, context.random().nextLong()));
            builder.addPiece(new LabShaftPiece(x0, shaftBottom, z0, shaftTop,
                    context.random().nextLong()));
            builder.addPiece(new FacilityWingPiece(x0, y0, z0, kind.wear(),
                    context.random().nextLong()));
        }));
    }

    @Override
    public StructureType<?> type() {
        // Each kind maps to its own registered type, so a new Kind value needs an arm here as well
        // as in wear() and piece().
        return switch (kind) {
            case BIO -> ModStructures.BIO_SITE.get();
            case HEAVY -> ModStructures.HEAVY_SECTOR.get();
            case ARCHIVE -> ModStructures.ARCHIVE.get();
            case LIGHT -> ModStructures.LIGHT_CONTAINMENT.get();
            case CHAOS -> ModStructures.INSURGENCY_BUNKER.get();
            case SCP106 -> ModStructures.SCP106_CHAMBER.get();
            case ISOLATION -> ModStructures.SCP096_ISOLATION.get();
            case MEDICAL -> ModStructures.MEDICAL_WING.get();
        };
    }
}

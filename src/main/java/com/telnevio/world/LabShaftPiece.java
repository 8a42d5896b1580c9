/*
 * Places the vertical shaft that climbs from the lab's entrance cell to a 7x7 surface hut, along
 * with the hut itself. The piece saves its corner, bottom, surface height and seed, and
 * postProcess redraws everything from those alone. Each chunk that calls it therefore writes only
 * the blocks inside its own box, yet all chunks agree on the random wall damage.
 */
package com.telnevio.world;

import com.telnevio.Nbt;
import com.telnevio.block.AbstractHeavyDoorBlock;
import com.telnevio.block.LabLightBlock;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/**
 * The access shaft: a ladder shaft from the lab's entrance cell up to a small
 * surface building with a heavy door.
 */
public class LabShaftPiece extends StructurePiece {
    /**
     * x0 and z0 are the north-west corner of the 5x5 shaft, and the hut extends one block past it
     * on every side.
     */
    private final int x0;
    private final int z0;
    private final int yBottom;
    private final int surface;
    private final long seed;

    /**
     * The box spans the hut (x0 - 1 to x0 + 5) and reaches surface + 5 for the roof lamp. With a
     * null orientation, coordinates are used as given, without rotation.
     */
    public LabShaftPiece(int x0, int yBottom, int z0, int surface, long seed) {
        super(ModStructures.LAB_SHAFT.get(), 0,
                new BoundingBox(x0 - 1, yBottom, z0 - 1, x0 + 5, surface + 5, z0 + 5));
        this.x0 = x0;
        this.z0 = z0;
        this.yBottom = yBottom;
        this.surface = surface;
        this.seed = seed;
        this.setOrientation(null);
    }

    /**
     * The keys must match addAdditionalSaveData for pieces reloaded from saved structures.
     */
    public LabShaftPiece(CompoundTag tag) {
        super(ModStructures.LAB_SHAFT.get(), tag);
        this.x0 = Nbt.getInt(tag, "X0");
        this.z0 = Nbt.getInt(tag, "Z0");
        this.yBottom = Nbt.getInt(tag, "YBottom");
        this.surface = Nbt.getInt(tag, "Surface");
        this.seed = Nbt.getLong(tag, "Seed");
        this.setOrientation(null);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("X0", x0);
        tag.putInt("Z0", z0);
        tag.putInt("YBottom", yBottom);
        tag.putInt("Surface", surface);
        tag.putLong("Seed", seed);
    }

    private static void set(WorldGenLevel level, BoundingBox box, int x, int y, int z, BlockState state) {
        BlockPos p = new BlockPos(x, y, z);
        // Positions outside this chunk's box are skipped, and another chunk's call places them.
        if (box.isInside(p)) level.setBlock(p, state, Block.UPDATE_CLIENTS);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager sm, ChunkGenerator generator,
                            RandomSource ignored, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        // A fresh source built from the stored seed, instead of the passed one, makes the damage
        // pattern identical in every chunk.
        RandomSource random = RandomSource.create(seed);
        BlockState casing = ModBlocks.LAB_WALL_LOWER.get().defaultBlockState();
        BlockState wall = ModBlocks.LAB_WALL.get().defaultBlockState();
        BlockState stripes = ModBlocks.HAZARD_STRIPES.get().defaultBlockState();
        BlockState floor = ModBlocks.LAB_FLOOR.get().defaultBlockState();
        BlockState roof = ModBlocks.LAB_CEILING.get().defaultBlockState();
        BlockState light = ModBlocks.LAB_LIGHT.get().defaultBlockState().setValue(LabLightBlock.LIT, true);
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState ladder = Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.EAST);

        // Shaft: 5x5 casing around a hollow 3x3 core, with a ladder against the west wall.
        int floorY = surface - 1;
        // Runs from yBottom to floorY - 1. Since generate keeps surface at least yBottom + 3,
        // there are at least two layers.
        for (int y = yBottom; y < floorY; y++) {
            for (int dx = 0; dx <= 4; dx++) {
                for (int dz = 0; dz <= 4; dz++) {
                    // The ladder faces east at dx 1, with the casing at dx 0 behind it.
                    boolean hollow = dx >= 1 && dx <= 3 && dz >= 1 && dz <= 3;
                    set(level, box, x0 + dx, y, z0 + dz, hollow ? air : casing);
                }
            }
            set(level, box, x0 + 1, y, z0 + 2, ladder);
        }

        // 7x7 surface building over the shaft, with a hole in its floor above the core.
        int bx0 = x0 - 1, bz0 = z0 - 1;
        for (int dx = 0; dx <= 6; dx++) {
            for (int dz = 0; dz <= 6; dz++) {
                int x = bx0 + dx, z = bz0 + dz;
                boolean edge = dx == 0 || dx == 6 || dz == 0 || dz == 6;
                // The hole at dx and dz 2..4 sits over the shaft core (x0 + 1 to x0 + 3), so the
                // ladder passes through the floor.
                boolean hole = dx >= 2 && dx <= 4 && dz >= 2 && dz <= 4;
                set(level, box, x, floorY, z, hole ? air : (edge ? casing : floor));
                for (int y = surface; y <= surface + 3; y++) {
                    set(level, box, x, y, z, edge ? (y == surface + 3 ? stripes : wall) : air);
                }
                // dx = dz = 3 is the hut centre, x0 + 2, above the middle of the core.
                boolean lamp = dx == 3 && dz == 3;
                set(level, box, x, surface + 4, z, lamp ? light : roof);
                // Fill up to 7 non-solid blocks below the outer walls with casing.
                if (edge) {
                    // Fills at most 7 blocks, from floorY - 1 down to floorY - 7.
                    for (int y = floorY - 1; y > floorY - 8; y--) {
                        BlockPos p = new BlockPos(x, y, z);
                        // The box test comes before the state read, and the fill stops at the
                        // first solid block, so solid terrain is never replaced.
                        if (!box.isInside(p) || level.getBlockState(p).isSolid()) break;
                        level.setBlock(p, casing, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
        set(level, box, x0 + 1, floorY, z0 + 2, ladder);
        set(level, box, x0, floorY, z0 + 2, casing);

        // Closed heavy door in the south wall.
        BlockPos master = new BlockPos(bx0 + 3, surface, bz0 + 6);
        // The nine parts come from partPos around the master at the middle of the south wall, at
        // x0 + 2 and z0 + 5.
        for (int part = 0; part < 9; part++) {
            BlockPos p = AbstractHeavyDoorBlock.partPos(master, Direction.SOUTH, part);
            set(level, box, p.getX(), p.getY(), p.getZ(),
                    AbstractHeavyDoorBlock.partState(part, Direction.SOUTH, false, 0));
        }

        // Random damage on the north wall and a lamp on the roof.
        for (int i = 0; i < 6; i++) {
            // dx 0..6 covers the whole north wall, corners included, and y covers the three wall
            // rows below the stripe row at surface + 3.
            int dx = random.nextInt(7);
            int y = surface + random.nextInt(3);
            set(level, box, bx0 + dx, y, bz0,
                    random.nextBoolean() ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                            : ModBlocks.LAB_WALL_DAMAGED.get().defaultBlockState());
        }
        set(level, box, bx0 + 3, surface + 5, bz0 + 3, Blocks.REDSTONE_LAMP.defaultBlockState());
    }
}

package com.telnevio.world;

import com.telnevio.block.LabLightBlock;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * A fenced surface outpost: two tents, a radio mast, a shack with a terminal
 * and a campfire. Most of the time it is staffed by a guard and a researcher;
 * otherwise SCP-939 roams the yard and there is blood on the ground.
 */
public class FieldOutpostPiece extends ScpStructurePiece {
    /**
     * Side length of the yard in blocks. Loops run over offsets 0 to SIZE - 1.
     */
    public static final int SIZE = 23;

    /**
     * The box reaches one block past the yard on each side and one more to the south. That extra
     * row holds the gate sign at z0 + S + 1.
     */
    public FieldOutpostPiece(int x0, int y0, int z0, long seed) {
        super(ModStructures.FIELD_OUTPOST_PIECE.get(), x0, y0, z0,
                new BoundingBox(x0 - 1, y0 - 10, z0 - 1,
                        x0 + SIZE, y0 + 14, z0 + SIZE + 1), seed);
    }

    /**
     * Rebuilds a piece from its saved tag.
     */
    public FieldOutpostPiece(CompoundTag tag) {
        super(ModStructures.FIELD_OUTPOST_PIECE.get(), tag);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager,
                            ChunkGenerator chunkGenerator, RandomSource ignored, BoundingBox chunkBox,
                            ChunkPos chunkPos, BlockPos pivot) {
        // Seeded per piece so every chunk pass makes the same choices.
        RandomSource rng = RandomSource.create(seed);
        int x0 = this.x0;
        int y0 = this.y0;
        int z0 = this.z0;
        // S is the last offset, 22, so every 0..S loop covers all 23 columns.
        final int S = SIZE - 1;
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState bars = Blocks.IRON_BARS.defaultBlockState();
        BlockState fence = Blocks.SPRUCE_FENCE.defaultBlockState();
        BlockState canvas = Blocks.WOOL.pick(DyeColor.WHITE).defaultBlockState();
        BlockState lamp = ModBlocks.LAB_LIGHT.get().defaultBlockState().setValue(LabLightBlock.LIT, true);
        // Each yard column draws one of these four blocks at random.
        BlockState[] ground = new BlockState[]{
                Blocks.GRASS_BLOCK.defaultBlockState(), Blocks.COARSE_DIRT.defaultBlockState(),
                Blocks.DIRT_PATH.defaultBlockState(), Blocks.GRAVEL.defaultBlockState()};

        // Earth to grade, a mixed yard surface, and clear air above it.
        for (int dx = 0; dx <= S; dx++) {
            // No rng draw depends on chunkBox, so every chunk pass replays the same sequence and
            // its columns match their neighbours.
            for (int dz = 0; dz <= S; dz++) {
                int rx = x0 + dx, rz = z0 + dz;
                foundation(level, chunkBox, rx, y0 - 2, rz, 9, Blocks.DIRT.defaultBlockState());
                set(level, chunkBox, rx, y0 - 1, rz, ground[rng.nextInt(ground.length)]);
                // Clears y0 through y0 + 12 above the surface. The mast tops out inside this at y0
                // + 10.
                fill(level, chunkBox, rx, y0, rz, rx, y0 + 12, rz, air);
            }
        }

        // The yard: a two-high fence ring with one gate on the south side;
        // about one post in ten is missing.
        for (int dx = 0; dx <= S; dx++) {
            for (int dz = 0; dz <= S; dz++) {
                boolean edge = dx == 0 || dx == S || dz == 0 || dz == S;
                boolean gate = dz == S && dx >= 9 && dx <= 13;
                // Short-circuit order matters. Only edge, non-gate columns draw from rng, so
                // moving the draw would shift every later choice. The gate is five blocks wide, dx
                // 9 to 13.
                if (!edge || gate || rng.nextInt(10) == 0) continue;
                // Fence where (dx + dz) % 4 == 0, bars elsewhere. For example, (0,0) is a fence
                // and (1,0) and (2,0) are bars.
                BlockState post = (dx + dz) % 4 == 0 ? fence : bars;
                set(level, chunkBox, x0 + dx, y0, z0 + dz, post);
                set(level, chunkBox, x0 + dx, y0 + 1, z0 + dz, post);
            }
        }
        // One block south of the fence line, which is why the box extends past z0 + SIZE.
        sign(level, chunkBox, x0 + 7, y0 + 1, z0 + S + 1, Direction.SOUTH,
                "sign.telnevio.foundation", "sign.telnevio.outpost",
                "sign.telnevio.restricted", "");

        // The tents: canvas A-frames open at both ends, two cots and a crate each.
        for (int[] origin : new int[][]{{2, 2}, {14, 2}}) {
            // Tents sit at offsets (2,2) and (14,2), each 7 wide and 6 deep. At height y the walls
            // are at tx + y and tx + 6 - y, e.g. tx and tx + 6 at the ground, and the ridge is at
            // tx + 3, y0 + 3.
            int tx = origin[0], tz = origin[1];
            for (int dz = 0; dz <= 5; dz++) {
                for (int y = 0; y <= 2; y++) {
                    set(level, chunkBox, x0 + tx + y, y0 + y, z0 + tz + dz, canvas);
                    set(level, chunkBox, x0 + tx + 6 - y, y0 + y, z0 + tz + dz, canvas);
                }
                set(level, chunkBox, x0 + tx + 3, y0 + 3, z0 + tz + dz, canvas);
            }
            // Two cots inside the lowest walls, heads at tz + 1 and feet at tz + 2.
            cot(level, chunkBox, x0 + tx + 2, y0, z0 + tz + 1);
            cot(level, chunkBox, x0 + tx + 4, y0, z0 + tz + 1);
            fill(level, chunkBox, x0 + tx + 3, y0, z0 + tz + 5, x0 + tx + 3, y0 + 1, z0 + tz + 5, air);
            // Crate in the middle of the tent's north opening.
            container(level, chunkBox, x0 + tx + 3, y0, z0 + tz, SUPPLIES, rng);
        }

        // The radio mast: a column of bars topped with a lightning rod, a lamp on its side.
        int ax = x0 + 19, az = z0 + 12;
        // The mast stands at offset (19,12). Bars run y0 to y0 + 9, with the lamp on the west side
        // at y0 + 8. The andesite replaces the random yard surface under it.
        fill(level, chunkBox, ax, y0, az, ax, y0 + 9, az, bars);
        set(level, chunkBox, ax, y0 + 10, az, Blocks.LIGHTNING_ROD.weathering().unaffected().defaultBlockState());
        set(level, chunkBox, ax - 1, y0 + 8, az, lamp);
        set(level, chunkBox, ax, y0 - 1, az, Blocks.POLISHED_ANDESITE.defaultBlockState());

        // The shack. Eight by six of lab wall with a keycard door on the east side.
        int cx = x0 + 3, cz = z0 + 11, cw = 7, cd = 5;
        // With cw = 7 and cd = 5 the shack covers x offsets 3 to 10 and z 11 to 16. The perimeter
        // becomes wall, with the lower wall block at y0, and the inside is cleared. The ceiling
        // lamp sits at (4,2) within it.
        for (int dx = 0; dx <= cw; dx++) {
            for (int dz = 0; dz <= cd; dz++) {
                boolean perim = dx == 0 || dx == cw || dz == 0 || dz == cd;
                set(level, chunkBox, cx + dx, y0 - 1, cz + dz, ModBlocks.LAB_FLOOR.get().defaultBlockState());
                set(level, chunkBox, cx + dx, y0 + 3, cz + dz,
                        (dx == 4 && dz == 2) ? lamp
                                : ModBlocks.LAB_CEILING.get().defaultBlockState());
                for (int y = 0; y <= 2; y++) {
                    set(level, chunkBox, cx + dx, y0 + y, cz + dz,
                            perim ? (y == 0 ? ModBlocks.LAB_WALL_LOWER.get().defaultBlockState()
                                          : ModBlocks.LAB_WALL.get().defaultBlockState()) : air);
                }
            }
        }
        // The door is in the east wall at cz + 2. The reader hangs outside that wall, one block
        // up, at cz + 4.
        door(level, chunkBox, new BlockPos(cx + cw, y0, cz + 2), Direction.EAST, false, 1);
        reader(level, chunkBox, cx + cw + 1, y0 + 1, cz + 4, Direction.EAST, 1);
        // A slab for a desk, with the terminal on it facing the door.
        BlockState desk = Blocks.POLISHED_ANDESITE_SLAB.defaultBlockState()
                .setValue(SlabBlock.TYPE, SlabType.TOP);
        set(level, chunkBox, cx + 1, y0, cz + 2, desk);
        set(level, chunkBox, cx + 1, y0 + 1, cz + 2,
                ModBlocks.TERMINAL.get().defaultBlockState()
                        .setValue(HorizontalDirectionalBlock.FACING, Direction.EAST));
        // These three containers stand inside the walls, at interior corners and along the west
        // side.
        container(level, chunkBox, cx + 1, y0, cz + 1, keycardLoot(2), rng);
        container(level, chunkBox, cx + 1, y0, cz + 4, MEDICAL, rng);
        container(level, chunkBox, cx + 5, y0, cz + 4, SUPPLIES, rng);
        set(level, chunkBox, x0 + 15, y0, z0 + 17, Blocks.CAMPFIRE.defaultBlockState());
        // Logs lie west, east and south of the campfire at offset (15,17).
        for (int[] log : new int[][]{{13, 17}, {17, 17}, {15, 19}}) {
            set(level, chunkBox, x0 + log[0], y0, z0 + log[1],
                    Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
        }

        // Armory crates dropped near the middle of the yard.
        for (int i = 0; i < 3; i++) {
            // Three crates in the 3 by 3 patch at offsets 12 to 14, 10 to 12. Draws can repeat a
            // position.
            container(level, chunkBox, x0 + 12 + rng.nextInt(3), y0, z0 + 10 + rng.nextInt(3), ARMORY, rng);
        }

        // Who is out here: staff 60% of the time, otherwise a loose 939 and blood.
        BlockPos siteC = new BlockPos(x0 + 11, y0, z0 + 11);
        // A second stream from the same seed. The staffing roll therefore does not move when
        // layout draws above are added or removed.
        RandomSource staffing = RandomSource.create(seed ^ 0xf1e1dL);
        // 60 of the 100 outcomes give staff.
        if (staffing.nextInt(100) < 60) {
            // The guard stands inside the gate, centred by the .5 offsets, at yaw 180, which faces
            // north into the yard. setLook receives 0, 1 or 2.
            spawn(level, chunkBox, ModEntities.GUARD.get(), x0 + 11.5, y0, z0 + 19.5,
                    180F, g -> g.setLook(staffing.nextInt(3)));
            spawn(level, chunkBox, ModEntities.RESEARCHER.get(), x0 + 14.5, y0, z0 + 15.5,
                    0F, r -> r.setKeycardLevel(2));
        } else {
            // The 939 is homed on siteC, the yard centre at offset (11,11).
            spawn(level, chunkBox, ModEntities.SCP939.get(), x0 + 11.5, y0, z0 + 15.5,
                    0F, m -> home(m, siteC));
            // Splatter lands at x offsets 4 to 18 and z 8 to 19. These main-stream draws happen
            // only in this branch and after all layout draws, so they never shift the layout.
            for (int i = 0; i < 4; i++) {
                set(level, chunkBox, x0 + 4 + rng.nextInt(15), y0,
                        z0 + 8 + rng.nextInt(12), ModBlocks.BLOOD_SPLATTER.get().defaultBlockState());
            }
        }
    }

    /** A camp bed facing north, head at {@code z}, foot at {@code z + 1}. */
    private void cot(WorldGenLevel level, BoundingBox chunkBox, int x, int y, int z) {
        BlockState bed = Blocks.BED.pick(DyeColor.GREEN).defaultBlockState()
                .setValue(BedBlock.FACING, Direction.NORTH);
        set(level, chunkBox, x, y, z + 1,
                bed.setValue(BedBlock.PART, BedPart.FOOT));
        set(level, chunkBox, x, y, z,
                bed.setValue(BedBlock.PART, BedPart.HEAD));
    }
}

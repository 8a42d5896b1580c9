package com.telnevio.world;

import com.telnevio.Compat;
import com.telnevio.block.ContainmentPlaqueBlock;
import com.telnevio.block.LabLightBlock;
import com.telnevio.entity.ResearcherEntity;
import com.telnevio.entity.StaffEntity;
import com.telnevio.registry.ModBlocks;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Shared shell for every facility site: a 41x31 walled storey with seven cells
 * around a central corridor, ceiling lamps, and a ladder up through one corner.
 *
 * <p>A site is defined by its {@link Palette} and its {@link #furnish furnishing};
 * the room geometry is common to all of them.
 */
public abstract class FacilityPiece extends ScpStructurePiece {

    /** 41 x 31 footprint, one storey high. */
    public static final int SIZE_X = 41;
    /**
     * dx runs 0..40 and dz 0..30, with the outer ring being wall.
     */
    public static final int SIZE_Z = 31;
    /**
     * Air rows are y0..y0+5; the ceiling layer is y0+6 and the floor y0-1.
     */
    public static final int HEIGHT = 6;

    /**
     * 7 is the first level above the ceiling layer, which sits at HEIGHT.
     */
    public static final int SHAFT_OFFSET = HEIGHT + 1;

    /**
     * The seven cells as {x1, z1, x2, z2}: four along the north wall, three
     * along the south wall.
     */
    protected static final int[][] ROOMS = {
            {1, 1, 7, 11},
            {9, 1, 17, 11},
            {19, 1, 27, 11},
            {29, 1, 39, 11},
            {1, 19, 12, 29},
            {14, 19, 26, 29},
            {28, 19, 39, 29}
    };

    /** Z rows just inside the corridor, along its north and south walls. */
    protected static final int CORRIDOR_Z1 = 13;
    /**
     * The walls are at z 12 and 18, and the centre line is z 15.
     */
    protected static final int CORRIDOR_Z2 = 17;

    /** The palette a site paints itself from. */
    protected static final class Palette {
        final BlockState floor, floorWorn, wallLow, wall, wallWorn, ceiling;
        /** 0..1: how worn the floor and walls are. */
        final float wear;
        /** 0..1: share of the ceiling lamps left unlit. */
        final float deadLights;

        Palette(BlockState floor, BlockState floorWorn, BlockState wallLow,
                BlockState wall, BlockState wallWorn, BlockState ceiling,
                float wear, float deadLights) {
            this.floor = floor;
            this.floorWorn = floorWorn;
            this.wallLow = wallLow;
            this.wall = wall;
            this.wallWorn = wallWorn;
            this.ceiling = ceiling;
            this.wear = wear;
            this.deadLights = deadLights;
        }

        /** Lab shell - the common case. */
        static Palette lab(float wear, float deadLights) {
            return new Palette(ModBlocks.LAB_FLOOR.get().defaultBlockState(),
                    ModBlocks.LAB_FLOOR_CRACKED.get().defaultBlockState(),
                    ModBlocks.LAB_WALL_LOWER.get().defaultBlockState(),
                    ModBlocks.LAB_WALL.get().defaultBlockState(),
                    ModBlocks.LAB_WALL_DAMAGED.get().defaultBlockState(),
                    ModBlocks.LAB_CEILING.get().defaultBlockState(),
                    wear, deadLights);
        }
    }

    protected FacilityPiece(StructurePieceType type, int x0, int y0, int z0, long seed) {
        // Spans y0-2, the concrete base, up to one block above the ceiling layer at y0+HEIGHT. X
        // and z cover exactly the footprint, e.g. x0..x0+40.
        super(type, x0, y0, z0,
                new BoundingBox(x0, y0 - 2, z0,
                        x0 + SIZE_X - 1, y0 + HEIGHT + 1, z0 + SIZE_Z - 1),
                seed);
    }

    /** Piece with an explicitly given bounding box. */
    protected FacilityPiece(StructurePieceType type, int x0, int y0, int z0,
                            BoundingBox box, long seed) {
        super(type, x0, y0, z0, box, seed);
    }

    protected FacilityPiece(StructurePieceType type, CompoundTag tag) {
        super(type, tag);
    }

    /**
     * Called once for the shell and again for the dress pass; both calls should yield the same
     * palette.
     */
    protected abstract Palette palette();

    /**
     * Lay this site's furniture. All placement goes through the protected
     * helpers, which bound-check themselves, so a piece crossing a chunk draws
     * only its own part. The shell is already up.
     */
    protected abstract void furnish(WorldGenLevel level, BoundingBox box,
                                    RandomSource random);

    /** Floor-level centre of a cell - where its mobs are homed. */
    public BlockPos roomCenter(int room) {
        int[] r = ROOMS[room];
        // Integer midpoint, e.g. room 0 {1,1,7,11} gives (4, 6) and room 3 gives (34, 6). Only
        // 0..6 are valid rooms.
        return new BlockPos(x0 + (r[0] + r[2]) / 2, y0, z0 + (r[1] + r[3]) / 2);
    }

    // --- carving ----------------------------------------------------------

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structures,
                            ChunkGenerator generator, RandomSource ignored,
                            BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        // Every chunk the piece crosses calls this, so a fresh stream from the stored seed
        // replaces the passed one; each call replays the same draws, and walls and floors agree
        // across chunk borders. shell and then furnish share this one stream in that order, so
        // changing how many draws shell makes rerolls every site's furnishing.
        RandomSource random = RandomSource.create(seed);
        shell(level, box, random, palette());
        furnish(level, box, random);
        // XOR with a fixed constant gives the ambience pass a stream of its own, separate from the
        // one shared by shell and furnish.
        dress(level, box, RandomSource.create(seed ^ 0x5eed1350L), palette());
    }

    /**
     * The ambience pass: pipes along the corridor ceiling, vents, cobwebs in
     * the corners, clutter against the walls, rugs, and stains on a worn floor.
     * Runs on its own seed so a tuning change here cannot reroll the layout.
     */
    private void dress(WorldGenLevel level, BoundingBox box, RandomSource random, Palette p) {
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState pipe = Blocks.LIGHTNING_ROD.weathering().unaffected().defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.EAST);
        BlockState vent = ModBlocks.VENT.get().defaultBlockState();

        // 5 is the highest air row, directly under the ceiling layer.
        int top = HEIGHT - 1;
        for (int dx = 1; dx < SIZE_X - 1; dx++) {
            // Pipes run under the ceiling along both corridor walls.
            for (int dz : new int[] {CORRIDOR_Z1, CORRIDOR_Z2}) {
                if (isAirAt(level, box, dx, top, dz)) put(level, box, dx, top, dz, pipe);
            }
            // Vents between ceiling lights, on the corridor centre line only.
            if (dx % 7 == 4 && !lamp(dx, 15)) {
                // Goes into the ceiling layer at HEIGHT, in place of the ceiling block.
                put(level, box, dx, HEIGHT, 15, vent);
            }
        }

        // Cobwebs in the upper corners: more on a worn floor, some anywhere.
        float webs = 0.15f + p.wear * 0.9f;
        // webs is 0.15 on an unworn site and reaches 1 at a wear of about 0.94, when every free
        // corner gets one.
        for (int[] r : ROOMS) {
            for (int[] c : new int[][] {{r[0], r[1]}, {r[2], r[1]}, {r[0], r[3]}, {r[2], r[3]}}) {
                // The float is drawn before the air test, so every chunk draws the same count and
                // the stream stays aligned whatever the box covers.
                if (random.nextFloat() < webs && isAirAt(level, box, c[0], top, c[1]))
                    put(level, box, c[0], top, c[1], Blocks.COBWEB.defaultBlockState());
            }
        }

        // Clutter in three corners of each cell: a potted plant, a sink with a
        // pane above it, or an iron block with a trapdoor on top.
        for (int[] r : ROOMS) {
            // The low-x, low-z corner of each cell never gets clutter.
            int[][] spots = {{r[0], r[3]}, {r[2], r[1]}, {r[2], r[3]}};
            for (int i = 0; i < spots.length; i++) {
                // The draw comes first for the same reason. Both rows must be air because cases 1
                // and 2 fill y0 and y0+1.
                float roll = random.nextFloat();
                if (random.nextFloat() < 0.55f && isAirAt(level, box, spots[i][0], 0, spots[i][1])
                        && isAirAt(level, box, spots[i][0], 1, spots[i][1])) {
                    switch (i) {
                        case 0 -> put(level, box, spots[i][0], 0, spots[i][1],
                                roll < p.wear ? Blocks.POTTED_DEAD_BUSH.defaultBlockState()
                                                            : Blocks.POTTED_FERN.defaultBlockState());
                        case 1 -> {
                            put(level, box, spots[i][0], 0, spots[i][1],
                                    Blocks.WATER_CAULDRON.defaultBlockState());
                            put(level, box, spots[i][0], 1, spots[i][1],
                                    Blocks.STAINED_GLASS.pick(DyeColor.WHITE).defaultBlockState());
                        }
                        default -> {
                            put(level, box, spots[i][0], 0, spots[i][1], Blocks.IRON_BLOCK.defaultBlockState());
                            put(level, box, spots[i][0], 1, spots[i][1], Blocks.IRON_TRAPDOOR.defaultBlockState());
                        }
                    }
                }
            }
            // A rug somewhere inside about half the cells.
            if (random.nextFloat() < 0.5f) {
                // Picks strictly inside the cell edges, e.g. room 0 gives x 2..6. The max keeps
                // nextInt's bound at 1 or more.
                int dx = r[0] + 1 + random.nextInt(Math.max(1, r[2] - r[0] - 1));
                int dz = r[1] + 1 + random.nextInt(Math.max(1, r[3] - r[1] - 1));
                if (isAirAt(level, box, dx, 0, dz))
                    put(level, box, dx, 0, dz, Blocks.CARPET.pick(DyeColor.WHITE).defaultBlockState());
            }
        }

        // Stain attempts number 3 + (int)(wear * 10), e.g. 8 at a wear of 0.5, spread over the
        // corridor's middle rows z 14..16.
        if (p.wear > 0.2f) {
            // A handful of stains across the corridor floor of a worn site.
            scatter(level, box, random, 2, 14, 38, 16, 3 + (int) (p.wear * 10f),
                    ModBlocks.BLOOD_SPLATTER.get().defaultBlockState());
        }
    }

    private boolean isAirAt(WorldGenLevel level, BoundingBox box, int dx, int y, int dz) {
        BlockPos pos = new BlockPos(x0 + dx, y0 + y, z0 + dz);
        // False outside the box, so callers never place blocks into another chunk's area.
        return box.isInside(pos) && level.getBlockState(pos).isAir();
    }

    // --- the shell ----------------------------------------------------------

    /** Is (dx,dz) an inner wall of the shell? */
    private static boolean partition(int dx, int dz) {
        // These values must stay in step with ROOMS. North cells end at x 7, 17 and 27, with walls
        // at 8, 18 and 28; south cells end at 12 and 26, with walls at 13 and 27.
        if (dz == 12 || dz == 18) return true;               // corridor walls
        if (dz < 12) return dx == 8 || dx == 18 || dx == 28; // walls between the north cells
        if (dz > 18) return dx == 13 || dx == 27;            // walls between the south cells
        return false;                                        // the corridor stays open
    }

    /** Does the ceiling above (dx,dz) hold a lamp? */
    private static boolean lamp(int dx, int dz) {
        if (dz == 15) return dx % 4 == 2;                         // corridor
        // Cell rows with lamps: 4 and 9 in the north cells, 22 and 27 in the south. The partition
        // check removes dx 27 from the south rows, since 27 % 5 == 2 and that column is wall.
        if (dz == 4 || dz == 9 || dz == 22 || dz == 27) {         // cell rows
            return dx % 5 == 2 && !partition(dx, dz);
        }
        return false;                                             // elsewhere: none
    }

    private void shell(WorldGenLevel level, BoundingBox box, RandomSource random, Palette p) {
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState light = ModBlocks.LAB_LIGHT.get().defaultBlockState()
                .setValue(LabLightBlock.LIT, true);
        BlockState telekillShell = ModBlocks.TELEKILL_CONCRETE.get().defaultBlockState();

        for (int dx = 0; dx < SIZE_X; dx++) {
            for (int dz = 0; dz < SIZE_Z; dz++) {
                int x = x0 + dx;
                int z = z0 + dz;
                boolean edge = dx == 0 || dx == SIZE_X - 1
                        || dz == 0 || dz == SIZE_Z - 1;
                boolean wall = edge || partition(dx, dz);

                // Concrete base under the floor.
                set(level, box, x, y0 - 2, z, telekillShell);

                set(level, box, x, y0 - 1, z,
                        random.nextFloat() < p.wear ? p.floorWorn : p.floor);

                // Non-wall columns are set to air across the full storey, which clears any terrain
                // inside the shell. Row y0 of a wall always uses wallLow.
                for (int y = y0; y < y0 + HEIGHT; y++) {
                    BlockState state = air;
                    if (wall) {
                        // Only wall columns above y0 draw here; that number is fixed by the
                        // layout, so the stream stays deterministic.
                        state = y == y0
                                ? p.wallLow
                                : random.nextFloat() < p.wear ? p.wallWorn : p.wall;
                    }
                    set(level, box, x, y, z, state);
                }

                // Ceiling lamps along the corridor and the cell rows, some left dead.
                BlockState top = p.ceiling;
                if (!edge && lamp(dx, dz)) {
                    // Only lamp columns draw, so a deadLights of 0 leaves every lamp lit and 1
                    // leaves all of them dark.
                    top = random.nextFloat() < p.deadLights
                            ? light.setValue(LabLightBlock.LIT, false)
                            : light;
                }
                // The ladder corner leaves the ceiling open above it.
                if (dx >= 1 && dx <= 3 && dz >= 1 && dz <= 3) top = air;
                set(level, box, x, y0 + HEIGHT, z, top);
            }
        }

        // A ladder up through the open ceiling corner.
        for (int y = y0; y <= y0 + HEIGHT; y++) {
            set(level, box, x0 + 1, y, z0 + 2,
                    Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.EAST));
        }
    }

    // --- doors --------------------------------------------------------------

    /** Centre X of a room's door. */
    protected static int doorX(int room) {
        return (ROOMS[room][0] + ROOMS[room][2]) / 2;
    }

    /** Z of a room's door - the north or south corridor wall. */
    protected static int doorZ(int room) {
        // Rooms 0..3 open onto the north corridor wall at z 12, and rooms 4..6 onto the south one
        // at z 18.
        return room < 4 ? 12 : 18;
    }

    /**
     * A room's door in the corridor wall; a locked door gets a card reader on
     * each side.
     */
    protected void roomDoor(WorldGenLevel level, BoundingBox box, int room, boolean open, int lock) {
        int dx = doorX(room);
        int dz = doorZ(room);
        Direction facing = room < 4 ? Direction.SOUTH : Direction.NORTH;

        door(level, box, new BlockPos(x0 + dx, y0, z0 + dz), facing, open, lock);

        if (lock > 0) {
            // A lock of 0 or below gets no readers. The z-1 reader sits north of the wall and the
            // z+1 reader south of it, each facing away from the wall, so one is inside the cell
            // and one in the corridor.
            reader(level, box, x0 + dx - 2, y0 + 1, z0 + dz - 1, Direction.NORTH, lock);
            reader(level, box, x0 + dx - 2, y0 + 1, z0 + dz + 1, Direction.SOUTH, lock);
        }
    }

    /**
     * A room's doorway blown open: a 3 wide, 3 high gap in the corridor wall,
     * with damaged wall blocks scattered around its rim.
     */
    protected void breachedDoorway(WorldGenLevel level, BoundingBox box,
                                   RandomSource random, int room) {
        int dx = doorX(room);
        int dz = doorZ(room);
        // The gap is 3 wide, centred on the door column, and rows y0..y0+2.
        for (int i = -1; i <= 1; i++) {
            for (int y = 0; y < 3; y++) {
                set(level, box, x0 + dx + i, y0 + y, z0 + dz, Blocks.AIR.defaultBlockState());
            }
        }
        // Only rim positions draw: i = +-2 on rows 0..3, plus row 3 for i = -1..1. That is 11
        // draws, each a 1 in 2 chance of a damaged block.
        for (int i = -2; i <= 2; i++) {
            for (int y = 0; y < 4; y++) {
                // Blast damage on the gap's rim, not in it.
                if ((Math.abs(i) == 2 || y == 3) && random.nextInt(2) == 0) {
                    set(level, box, x0 + dx + i, y0 + y, z0 + dz,
                            ModBlocks.LAB_WALL_DAMAGED.get().defaultBlockState());
                }
            }
        }
    }

    /**
     * Lines a room with telekill concrete: floor, ceiling, and the full height
     * of the walls around it.
     */
    protected void telekillLining(WorldGenLevel level, BoundingBox box, int room) {
        int[] r = ROOMS[room];
        BlockState telekill = ModBlocks.TELEKILL_CONCRETE.get().defaultBlockState();
        // Covers one block past the cell on every side, including the corridor wall at doorZ.
        // Anything already placed in those walls, the floor layer or the ceiling lamps above is
        // replaced, so line the room before adding its door or window.
        for (int dx = r[0] - 1; dx <= r[2] + 1; dx++) {
            for (int dz = r[1] - 1; dz <= r[3] + 1; dz++) {
                set(level, box, x0 + dx, y0 - 1, z0 + dz, telekill);
                set(level, box, x0 + dx, y0 + HEIGHT, z0 + dz, telekill);
                boolean edge = dx == r[0] - 1 || dx == r[2] + 1
                        || dz == r[1] - 1 || dz == r[3] + 1;
                if (edge) {
                    for (int y = 0; y < HEIGHT; y++) set(level, box, x0 + dx, y0 + y, z0 + dz, telekill);
                }
            }
        }
    }

    /** A strip of telekill glass in a room's corridor wall, leaving the doorway clear. */
    protected void window(WorldGenLevel level, BoundingBox box, int room, int fromY, int toY) {
        int[] r = ROOMS[room];
        int door = doorX(room);
        for (int dx = r[0]; dx <= r[2]; dx++) {
            for (int y = fromY; y <= toY; y++) {
                // A 5-wide, 3-high opening stays clear around the door column, e.g. x 2..6 for
                // room 0's door at x 4.
                boolean doorway = Math.abs(dx - door) <= 2 && y <= 2;
                if (!doorway) set(level, box, x0 + dx, y0 + y, z0 + doorZ(room),
                        ModBlocks.TELEKILL_GLASS.get().defaultBlockState());
            }
        }
    }

    // --- furnishing helpers --------------------------------------------------

    /** Place a block at piece-local coordinates. */
    protected void put(WorldGenLevel level, BoundingBox box, int dx, int y, int dz, BlockState state) {
        set(level, box, x0 + dx, y0 + y, z0 + dz, state);
    }

    /** State with a horizontal facing, where the property exists. */
    protected static BlockState facing(Block block, Direction facing) {
        BlockState state = block.defaultBlockState();
        // Blocks without a horizontal FACING come back in their default state.
        return state.hasProperty(HorizontalDirectionalBlock.FACING)
                ? state.setValue(HorizontalDirectionalBlock.FACING, facing)
                : state;
    }

    /** A desk: terminal facing {@code screen}, optionally a chair in front of it. */
    protected void desk(WorldGenLevel level, BoundingBox box, int dx, int dz,
                        Direction screen, boolean chair) {
        // Desk top: an upper slab of polished andesite.
        put(level, box, dx, 0, dz, Blocks.POLISHED_ANDESITE_SLAB.defaultBlockState()
                .setValue(SlabBlock.TYPE, SlabType.TOP));
        put(level, box, dx, 1, dz, facing(ModBlocks.TERMINAL.get(), screen));
        if (chair) {
            // The chair stands one step toward the screen side, its back turned away so that it
            // faces the desk.
            put(level, box, dx + screen.getStepX(), 0, dz + screen.getStepZ(),
                    facing(Blocks.DARK_OAK_STAIRS, screen));
        }
    }

    /** A server rack, {@code height} blocks tall, facing {@code front}. */
    protected void rack(WorldGenLevel level, BoundingBox box, int dx, int dz,
                        Direction front, int height) {
        // A height of 0 or less places nothing.
        for (int y = 0; y < height; y++) {
            put(level, box, dx, y, dz, facing(ModBlocks.SERVER_RACK.get(), front));
        }
    }

    /**
     * A 3 by 3 containment tank: glass walls around a water column on a
     * sea-lantern base, hung from a chain. {@code broken} shatters most of the
     * glass and drains the water.
     */
    protected void tank(WorldGenLevel level, BoundingBox box, RandomSource random,
                        int cx, int cz, boolean broken) {
        // The footprint is 3 by 3 around (cx, cz), and the tank spans y0 to y0+4.
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                boolean core = i == 0 && j == 0;
                // The base: a sea lantern under the core, andesite around it.
                put(level, box, cx + i, 0, cz + j, core
                        ? Blocks.SEA_LANTERN.defaultBlockState()
                        : Blocks.POLISHED_ANDESITE.defaultBlockState());
                for (int y = 1; y <= 3; y++) {
                    BlockState s = core
                            ? broken ? Blocks.AIR.defaultBlockState()
                                     : Blocks.WATER.defaultBlockState()
                            : broken && random.nextInt(3) != 0
                                ? Blocks.AIR.defaultBlockState()
                                : Blocks.GLASS.defaultBlockState();
                    put(level, box, cx + i, y, cz + j, s);
                }
                // The cap: a chain above the core, slabs around it.
                put(level, box, cx + i, 4, cz + j, core
                        ? Compat.chain().defaultBlockState()
                        : Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
            }
        }
        if (broken) {
            // Corrosion inside the empty tank and a blood splatter beside it.
            put(level, box, cx, 1, cz, ModBlocks.CORROSION.get().defaultBlockState());
            // x cx+2 is just outside the tank's east glass.
            put(level, box, cx + 2, 0, cz, ModBlocks.BLOOD_SPLATTER.get().defaultBlockState());
        }
    }

    /** A bed with its foot at (dx,dz) and its head toward {@code head}. */
    protected void bed(WorldGenLevel level, BoundingBox box, Block bed, int dx, int dz, Direction head) {
        BlockState state = bed.defaultBlockState().setValue(BedBlock.FACING, head);
        put(level, box, dx, 0, dz, state.setValue(BedBlock.PART, BedPart.FOOT));
        // The head half lies one step toward head, so the bed needs two free tiles.
        put(level, box, dx + head.getStepX(), 0, dz + head.getStepZ(),
                state.setValue(BedBlock.PART, BedPart.HEAD));
    }

    /** A loot container on the floor, filled from {@code table}. */
    protected void barrel(WorldGenLevel level, BoundingBox box, int dx, int dz,
                          ResourceKey<LootTable> table, RandomSource random) {
        container(level, box, x0 + dx, y0, z0 + dz, table, random);
    }

    /** A four-line memo sign whose lines are translation keys built from {@code id}. */
    protected void memo(WorldGenLevel level, BoundingBox box, int dx, int y, int dz,
                        Direction facing, String id) {
        // Keys come out as sign.telnevio.<id>.1 through .4.
        String base = "sign.telnevio." + id + ".";
        sign(level, box, x0 + dx, y0 + y, z0 + dz, facing,
                base + "1", base + "2", base + "3", base + "4");
    }

    /** A sign with the given translation keys as its lines. */
    protected void label(WorldGenLevel level, BoundingBox box, int dx, int y, int dz,
                         Direction facing, String... keys) {
        sign(level, box, x0 + dx, y0 + y, z0 + dz, facing, keys);
    }

    /** A containment plaque for {@code subject}. */
    protected void plaqueAt(WorldGenLevel level, BoundingBox box, int dx, int y, int dz,
                            Direction facing, ContainmentPlaqueBlock.Subject subject) {
        plaque(level, box, x0 + dx, y0 + y, z0 + dz, facing, subject);
    }

    /** A plaque on the corridor side of a cell's door, naming what is inside. */
    protected void cellPlaque(WorldGenLevel level, BoundingBox box, int room,
                              ContainmentPlaqueBlock.Subject subject) {
        boolean north = room < 4;
        // Two blocks east of the door, one block into the corridor: z 13 for north cells, z 17 for
        // south.
        plaqueAt(level, box, doorX(room) + 2, 1, doorZ(room) + (north ? 1 : -1),
                north ? Direction.SOUTH : Direction.NORTH, subject);
    }

    /** Scatter {@code count} decals over free floor tiles in an area. */
    protected void scatter(WorldGenLevel level, BoundingBox box, RandomSource random,
                           int x1, int z1, int x2, int z2, int count, BlockState decal) {
        for (int i = 0; i < count; i++) {
            // Bounds are inclusive and x2 must not be less than x1. Taken or repeated tiles are
            // skipped, so count is only an upper bound.
            int dx = x1 + random.nextInt(x2 - x1 + 1);
            int dz = z1 + random.nextInt(z2 - z1 + 1);
            BlockPos pos = new BlockPos(x0 + dx, y0, z0 + dz);
            if (box.isInside(pos) && level.getBlockState(pos).isAir()) {
                // UPDATE_CLIENTS alone sends no neighbour updates to nearby blocks.
                level.setBlock(pos, decal, Block.UPDATE_CLIENTS);
            }
        }
    }

    /** Hazard stripes in the floor just inside a room's door. */
    protected void stripesAtDoor(WorldGenLevel level, BoundingBox box, int room) {
        // This is the floor row just inside the cell, z 11 or z 19. Placed at y -1, the stripes
        // replace the floor layer.
        int dz = doorZ(room) + (room < 4 ? -1 : 1);
        for (int i = -1; i <= 1; i++) {
            put(level, box, doorX(room) + i, -1, dz, ModBlocks.HAZARD_STRIPES.get().defaultBlockState());
        }
    }

    // --- the subject ----------------------------------------------------------

    /**
     * Spawn a contained subject in its room, homed to the room centre.
     * {@code ox, oz} are offsets from the room centre; the setup hook
     * configures the mob as it is spawned.
     */
    protected <T extends Mob> void subject(WorldGenLevel level, BoundingBox box,
                                           EntityType<T> type, int room,
                                           int ox, int oz, float yaw,
                                           Consumer<T> setup) {
        BlockPos center = roomCenter(room);
        // Offsets are added to the centre and then +0.5 puts the mob in the middle of the block,
        // standing on the floor at y0.
        spawn(level, box, type,
                center.getX() + ox + 0.5, y0, center.getZ() + oz + 0.5, yaw,
                mob -> {
                    // The home is set before setup runs, so setup can still change it.
                    home(mob, center);
                    setup.accept(mob);
                });
    }

    /** A staff member with a random look and facing; researchers carry the given keycard level. */
    protected <T extends StaffEntity> void staff(WorldGenLevel level, BoundingBox box,
                                                 RandomSource random, EntityType<T> type,
                                                 int dx, int dz, int keycard) {
        // Both draws happen before spawn, so the stream advances by two even when the spot lies
        // outside this chunk's box.
        float yaw = random.nextFloat() * 360f;
        int look = random.nextInt(8);
        spawn(level, box, type, x0 + dx + 0.5, y0, z0 + dz + 0.5, yaw, man -> {
            // The 0..7 draw is reduced by the role's look count, e.g. 7 with 3 looks gives 1.
            man.setLook(look % man.role().looks());
            if (man instanceof ResearcherEntity researcher) researcher.setKeycardLevel(keycard);
        });
    }
}

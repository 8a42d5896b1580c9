/*
 * Builds one square lab room during world generation from a fixed set of parameters, and saves and
 * restores those parameters as structure data. Layout code creates the piece and may add
 * residents; the tag constructor rebuilds the same piece on load from the keys
 * addAdditionalSaveData writes. postProcess runs once for each chunk the room overlaps. Each run
 * lays the shell, dresses the interior, cuts the linked sides and then spawns subjects and staff,
 * with every write clipped to that run's box. Each run reseeds its random source from the stored
 * seed and draws the same numbers whatever the box, so the parts written in separate chunks join
 * into one consistent room.
 */
package com.telnevio.world;

import com.telnevio.Compat;
import com.telnevio.Nbt;
import com.telnevio.TelneVio;
import com.telnevio.block.AbstractHeavyDoorBlock;
import com.telnevio.block.ContainmentPlaqueBlock;
import com.telnevio.block.CorrosionBlock;
import com.telnevio.block.KeycardReaderBlock;
import com.telnevio.block.LabLightBlock;
import com.telnevio.entity.ResearcherEntity;
import com.telnevio.entity.Scp0492Entity;
import com.telnevio.entity.Scp106Entity;
import com.telnevio.entity.Scp131Entity;
import com.telnevio.entity.ScpEntity;
import com.telnevio.entity.StaffEntity;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.ModStructures;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.LightningRodBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * One room of the underground lab.
 *
 * {@link #postProcess} is the whole build: the shell, the room furniture,
 * the doors or openings on every linked side with their readers and plaques,
 * the contained subjects and any surviving staff. Everything is seeded by the
 * cell so a room looks the same every time it is generated.
 */
public class LabCellPiece extends StructurePiece {
    /** Side of every room, in blocks. */
    public static final int CELL = 15;
    /** Interior height plus one row of structure, in blocks. */
    public static final int HEIGHT = 7;

    /**
     * Loot table keys for the barrels. Keycard barrels do not use these; they go through
     * keycardTable, which picks one of five tables by level.
     */
    private static final ResourceKey<LootTable> SUPPLIES = loot("chests/lab_supplies");
    private static final ResourceKey<LootTable> ARMORY = loot("chests/lab_armory");
    private static final ResourceKey<LootTable> MEDICAL = loot("chests/lab_medical");
    private static final ResourceKey<LootTable> TREATS = loot("chests/scp999_treats");

    /**
     * Room kind. It chooses the dressing branch in placeInterior and the staff odds in
     * placeSurvivors, and through isContainment it decides whether the shell is built of telekill
     * blocks.
     */
    private final LabLayout.Room room;
    /**
     * Corner of the room at its lowest x and z. y0 is the first air row, so the floor sits at y0 -
     * 1 and the ceiling at y0 + HEIGHT - 1.
     */
    private final int x0;
    private final int y0;
    private final int z0;

    /** Lock level per side (N E S W), -1 where the side is a plain wall. */
    private final int[] links;
    /** Subject index per side, plus 100 when that subject is breached, or -1. */
    private final int[] neighbours;
    private final int depth;
    /**
     * Keycard level of the room. It picks the keycard barrel table, clamped to 1..5, and is handed
     * to any researcher spawned here.
     */
    private final int keycard;
    /**
     * Only has an effect together with the room kind: in a containment room it opens the doors on
     * every linked side, and several containment branches add damage when it is set.
     */
    private final boolean breached;
    /**
     * Seed for every random draw in postProcess and its helpers; placeSurvivors derives a second
     * seed from it.
     */
    private final long seed;

    /** Mobs to spawn in the room, each as [subjectIndex, count]. */
    private final List<int[]> residents = new ArrayList<>();

    public LabCellPiece(LabLayout.Room room, int x0, int y0, int z0, int[] links, int[] neighbours,
                        int depth, int keycard, boolean breached, long seed) {
        // The box covers exactly the CELL by CELL footprint, from the floor row at y0 - 1 up to
        // the ceiling row. For y0 = 20 that is y 19 to 26, which leaves six rows of air in
        // between.
        super(ModStructures.LAB_CELL.get(), 0,
                new BoundingBox(x0, y0 - 1, z0, x0 + CELL - 1, y0 + HEIGHT - 1, z0 + CELL - 1));
        this.room = room;
        this.x0 = x0;
        this.y0 = y0;
        this.z0 = z0;
        // Both arrays are copied, so later edits to the caller's arrays do not change this piece.
        this.links = links.clone();
        this.neighbours = neighbours.clone();
        this.depth = depth;
        this.keycard = keycard;
        this.breached = breached;
        this.seed = seed;
        // With a null orientation the base class applies no rotation or mirroring. The helpers
        // below write absolute world coordinates in any case.
        this.setOrientation(null);
    }

    public LabCellPiece(CompoundTag tag) {
        super(ModStructures.LAB_CELL.get(), tag);
        // floorMod wraps a stored ordinal into range, so an out-of-range value reads back as some
        // room instead of throwing. With 18 values, for instance, a stored 19 would read back as
        // ordinal 1.
        this.room = LabLayout.Room.values()[Math.floorMod(Nbt.getInt(tag, "Room"), LabLayout.Room.values().length)];
        this.x0 = Nbt.getInt(tag, "X0");
        this.y0 = Nbt.getInt(tag, "Y0");
        this.z0 = Nbt.getInt(tag, "Z0");
        this.links = Nbt.getIntArray(tag, "Links");
        this.neighbours = Nbt.getIntArray(tag, "Neighbours");
        this.depth = Nbt.getInt(tag, "Depth");
        this.keycard = Nbt.getInt(tag, "Keycard");
        this.breached = Nbt.getBoolean(tag, "Breached");
        this.seed = Nbt.getLong(tag, "Seed");
        int[] res = Nbt.getIntArray(tag, "Residents");
        // Residents are stored flat as subject, count pairs. The i + 1 bound reads only whole
        // pairs and drops a trailing odd element, so [7, 2, 4] gives the single resident (7, 2).
        for (int i = 0; i + 1 < res.length; i += 2) {
            this.residents.add(new int[]{res[i], res[i + 1]});
        }
        // Matches the first constructor, so a reloaded piece places blocks exactly as a freshly
        // made one does.
        this.setOrientation(null);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        // These keys must match the ones the tag constructor reads. The room is stored by ordinal,
        // so reordering the enum changes which room a saved piece reloads as.
        tag.putInt("Room", room.ordinal());
        tag.putInt("X0", x0);
        tag.putInt("Y0", y0);
        tag.putInt("Z0", z0);
        tag.putIntArray("Links", links);
        tag.putIntArray("Neighbours", neighbours);
        tag.putInt("Depth", depth);
        tag.putInt("Keycard", keycard);
        tag.putBoolean("Breached", breached);
        tag.putLong("Seed", seed);
        // Flattens each [subject, count] entry into two ints. For example, residents (0, 1) and
        // (8, 3) become [0, 1, 8, 3].
        int[] res = new int[residents.size() * 2];
        for (int i = 0; i < residents.size(); i++) {
            res[i * 2] = residents.get(i)[0];
            res[i * 2 + 1] = residents.get(i)[1];
        }
        tag.putIntArray("Residents", res);
    }

    public LabLayout.Room getRoom() {
        return room;
    }

    public boolean isBreached() {
        return breached;
    }

    /** Centre of the room at floor level. */
    public BlockPos center() {
        // CELL / 2 is 7 by integer division, so this is the middle block, seven from each wall. It
        // is also the home point given to spawned subjects.
        return new BlockPos(x0 + CELL / 2, y0, z0 + CELL / 2);
    }

    /**
     * Must be called before generation runs to have an effect. Each call adds a separate entry, so
     * repeating a subject spawns two groups rather than merging them. A count of zero spawns
     * nothing but is still saved.
     */
    public void addResident(int subject, int count) {
        residents.add(new int[]{subject, count});
    }

    private static ResourceKey<LootTable> loot(String path) {
        // Builds a loot table key in the namespace produced by TelneVio.id.
        return ResourceKey.create(Registries.LOOT_TABLE, TelneVio.id(path));
    }

    // -----------------------------------------------------------------
    // Placement
    // -----------------------------------------------------------------

    private static void set(WorldGenLevel level, BoundingBox box, int x, int y, int z, BlockState state) {
        // Each chunk pass gets its own box, so a block outside it is skipped here and is written
        // by the pass for the chunk that holds it. UPDATE_CLIENTS sends the change to clients
        // without notifying neighbouring blocks.
        BlockPos pos = new BlockPos(x, y, z);
        if (box.isInside(pos)) {
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        }
    }

    private static void fill(WorldGenLevel level, BoundingBox box, int xa, int ya, int za,
                             int xb, int yb, int zb, BlockState state) {
        // The corners may be given in either order, because min and max normalise them. The range
        // is inclusive at both ends, so equal x and z give a single column, as the pillars use.
        // Every block still passes through the box check in set.
        for (int x = Math.min(xa, xb); x <= Math.max(xa, xb); x++) {
            for (int y = Math.min(ya, yb); y <= Math.max(ya, yb); y++) {
                for (int z = Math.min(za, zb); z <= Math.max(za, zb); z++) {
                    set(level, box, x, y, z, state);
                }
            }
        }
    }

    private static void container(WorldGenLevel level, BoundingBox box, int x, int y, int z,
                                  ResourceKey<LootTable> table, RandomSource random) {
        BlockPos pos = new BlockPos(x, y, z);
        // The loot seed is drawn even outside the box so the random sequence
        // does not depend on which chunk is being built.
        long lootSeed = random.nextLong();
        if (box.isInside(pos)) {
            // The barrel always faces up. Its loot table is attached with a source seeded from
            // lootSeed, so its contents depend only on the room seed and the barrel's place in the
            // draw order.
            level.setBlock(pos, Blocks.BARREL.defaultBlockState()
                    .setValue(BarrelBlock.FACING, Direction.UP), Block.UPDATE_CLIENTS);
            RandomizableContainer.setBlockEntityLootTable(
                    level, RandomSource.create(lootSeed), pos, table);
        }
    }

    private static BlockState facing(BlockState state, Direction dir) {
        // The state must carry the horizontal facing property. Terminals, server racks and stairs
        // are passed through here.
        return state.setValue(HorizontalDirectionalBlock.FACING, dir);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                            RandomSource ignored, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        // A new source built from the stored seed replaces the one passed in, so every chunk pass
        // repeats the same draws in the same order.
        RandomSource random = RandomSource.create(seed);
        boolean containment = room.isContainment();

        BlockState wallLow = ModBlocks.LAB_WALL_LOWER.get().defaultBlockState();
        BlockState wall = ModBlocks.LAB_WALL.get().defaultBlockState();
        BlockState damaged = ModBlocks.LAB_WALL_DAMAGED.get().defaultBlockState();
        BlockState telekill = ModBlocks.TELEKILL_CONCRETE.get().defaultBlockState();
        BlockState floor = ModBlocks.LAB_FLOOR.get().defaultBlockState();
        BlockState cracked = ModBlocks.LAB_FLOOR_CRACKED.get().defaultBlockState();
        BlockState ceiling = ModBlocks.LAB_CEILING.get().defaultBlockState();
        // Lamps are always placed lit. A lamp site that fails its roll gets plain ceiling rather
        // than an unlit lamp.
        BlockState light = ModBlocks.LAB_LIGHT.get().defaultBlockState().setValue(LabLightBlock.LIT, true);
        BlockState air = Blocks.AIR.defaultBlockState();

        // The far edges are inclusive: with x0 = 0 the room spans x 0 to 14, and top is the
        // ceiling row at y0 + 6.
        int x1 = x0 + CELL - 1;
        int z1 = z0 + CELL - 1;
        int top = y0 + HEIGHT - 1;

        // Both flags are fixed for the whole room. darkRoom turns every lamp site into plain
        // ceiling.
        boolean wrecked = containment && breached;
        boolean darkRoom = (room == LabLayout.Room.CONTAIN_096 || room == LabLayout.Room.CONTAIN_966);

        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                // inside leaves out the outer ring of columns, which become the walls, so the open
                // interior is 13 by 13.
                boolean inside = x > x0 && x < x1 && z > z0 && z < z1;
                // Drawn before any test, so every column takes this draw whatever floor it gets.
                // In an ordinary room the floor tile is cracked when the draw is under 0.12, about
                // one tile in eight.
                float crack = random.nextFloat();

                // Floor.
                BlockState floorState = containment ? telekill
                        : crack < (wrecked ? 0.35f : 0.12f) ? cracked : floor;
                set(level, box, x, y0 - 1, z, floorState);

                // Ceiling.
                boolean lamp = !inside ? false
                        : (x - x0 == 4 || x - x0 == 10) && (z - z0 == 4 || z - z0 == 10);
                // Lamp sites are the four columns at offsets 4 and 10 on both axes. Each works
                // with chance 3 in 4 unless the room is dark. The draw happens for every column,
                // lamp site or not, so later draws never depend on where lamps sit. In containment
                // rooms the ceiling is telekill everywhere except the lamp sites.
                boolean lampWorks = random.nextInt(4) != 0 && !darkRoom;
                set(level, box, x, top, z, containment && !lamp ? telekill
                        : lamp && lampWorks ? light : ceiling);

                // Rows y0 to top - 1 make up the room height. Border columns get wall and the rest
                // get air, which clears whatever terrain was there. In ordinary rooms the lowest
                // two rows use the lower wall block, and a damage draw is taken only on border
                // columns, swapping in about 7 percent of the wall blocks.
                for (int y = y0; y < top; y++) {
                    BlockState state;
                    if (!inside) {
                        state = containment ? telekill
                                : random.nextFloat() < (wrecked ? 0.2f : 0.07f) ? damaged
                                : (y < y0 + 2 ? wallLow : wall);
                    } else {
                        state = air;
                    }
                    set(level, box, x, y, z, state);
                }
            }
        }

        // Interior fit-out.
        placeInterior(level, box, random);

        // Doors, openings, readers and plaques on linked sides.
        placeLinks(level, box, random);

        // Contained subjects.
        placeResidents(level, box, random);

        // Surviving staff.
        placeSurvivors(level, box);
    }

    /** Hazard frames on every linked side, with doors, plaques and readers. */
    private void placeLinks(WorldGenLevel level, BoundingBox box, RandomSource random) {
        // Sides follow LabLayout.SIDES and are indexed like links and neighbours. A negative code
        // leaves that side as solid wall. Nothing in this method draws from random.
        BlockState stripes = ModBlocks.HAZARD_STRIPES.get().defaultBlockState();
        for (int side = 0; side < 4; side++) {
            int code = links[side];
            if (code < 0) {
                continue;
            }
            Direction dir = LabLayout.SIDES[side];
            // open marks the sides that receive door blocks. On the north and west sides the
            // opening is cleared instead.
            boolean open = dir == Direction.EAST || dir == Direction.SOUTH;
            // Fixed plane for this side; the other coordinate runs within it.
            int px = dir == Direction.EAST ? x0 + CELL - 1 : dir == Direction.WEST ? x0 : -1;
            int pz = dir == Direction.SOUTH ? z0 + CELL - 1 : dir == Direction.NORTH ? z0 : -1;
            // East/west links sit on a fixed x; north/south on a fixed z.
            boolean alongZ = dir == Direction.EAST || dir == Direction.WEST;
            // For example, an east link has px = x0 + 14 and runs along z, so its opening spans z0
            // + 6 to z0 + 8 around the middle offset 7.
            int fixed = alongZ ? px : pz;
            BlockState frame = stripes;
            int neighbour = neighbours[side];
            // A door opens if the neighbour value carries the +100 breach flag, or if this room is
            // itself a breached containment room.
            boolean breachedNeighbour = neighbour >= 100 || (room.isContainment() && breached);

            // Hazard stripes framing the opening, except in containment rooms.
            for (int s = -2; s <= 2 && !room.isContainment(); s++) {
                for (int y = y0; y <= y0 + 3; y++) {
                    // Only offsets ±2 and the row y0 + 3 get stripes. With CELL / 2 = 7 this gives
                    // posts at offsets 5 and 9 and a lintel across 5 to 9, framing a gap three
                    // wide and three high.
                    if (Math.abs(s) == 2 || y == y0 + 3) {
                        wallBlock(level, box, alongZ, px, pz, CELL / 2 + s, y, frame);
                    }
                }
            }

            if (open) {
                // Only east and south sides place the door; the others just
                // clear the opening.
                BlockPos master = alongZ ? new BlockPos(fixed, y0, z0 + CELL / 2)
                        : new BlockPos(x0 + CELL / 2, y0, fixed);
                boolean opened = breachedNeighbour;
                for (int portion = 0; portion < 9; portion++) {
                    BlockPos at = AbstractHeavyDoorBlock.partPos(master, dir, portion);
                    set(level, box, at.getX(), at.getY(), at.getZ(),
                            AbstractHeavyDoorBlock.partState(portion, dir, opened, code));
                }
            } else {
                // Clear a 3x3 opening in the wall.
                for (int a = -1; a <= 1; a++) {
                    // Covers offsets 6 to 8 and rows y0 to y0 + 2, which matches the gap the
                    // stripe frame leaves.
                    for (int y = y0; y <= y0 + 2; y++) {
                        wallBlock(level, box, alongZ, px, pz, CELL / 2 + a, y, Blocks.AIR.defaultBlockState());
                    }
                }
            }

            // Keycard reader at eye height beside the opening, inside.
            Direction inward = dir.getOpposite();
            // The reader sits one block inward from the wall plane. For a north side, fixed = z0
            // and inward is SOUTH, so the reader lands at (x0 + 9, y0 + 1, z0 + 1), beside the
            // frame post at offset 9.
            int readerX = alongZ ? fixed + inward.getStepX() : x0 + 9;
            int readerZ = alongZ ? z0 + 9 : fixed + inward.getStepZ();
            // A code of 0 still gets a door or an opening but no reader. A positive code becomes
            // the reader's level.
            if (code > 0) {
                set(level, box, readerX, y0 + 1, readerZ, ModBlocks.KEYCARD_READER.get().defaultBlockState()
                        .setValue(KeycardReaderBlock.FACING, inward)
                        .setValue(KeycardReaderBlock.LEVEL, Math.max(1, code)));
            }

            // The plaque naming the subject on the other side.
            int subject = neighbour >= 100 ? neighbour - 100 : neighbour;
            // The breach flag is stripped first, so 102 and 2 both name subject 2, and -1 means no
            // plaque. The plaque mirrors the reader on the other side of the opening at offset 5,
            // and the index selects a ContainmentPlaqueBlock.Subject by its position.
            if (subject >= 0) {
                int plaqueX = alongZ ? fixed + inward.getStepX() : x0 + 5;
                int plaqueZ = alongZ ? z0 + 5 : fixed + inward.getStepZ();
                set(level, box, plaqueX, y0 + 1, plaqueZ, ModBlocks.CONTAINMENT_PLAQUE.get().defaultBlockState()
                        .setValue(ContainmentPlaqueBlock.FACING, inward)
                        .setValue(ContainmentPlaqueBlock.SUBJECT,
                                ContainmentPlaqueBlock.Subject.values()[subject]));
            }
        }
    }

    /**
     * Places a block in one side's wall plane. offset counts from the room corner along the wall,
     * and only the coordinate chosen by alongZ is taken from px or pz.
     */
    private void wallBlock(WorldGenLevel level, BoundingBox box, boolean alongZ, int px,
                           int pz, int offset, int y, BlockState state) {
        if (alongZ) {
            set(level, box, px, y, z0 + offset, state);
        } else {
            set(level, box, x0 + offset, y, pz, state);
        }
    }

    // -----------------------------------------------------------------
    // Room dressing
    // -----------------------------------------------------------------

    private void placeInterior(WorldGenLevel level, BoundingBox box, RandomSource random) {
        // Local copies of the room's corner.
        int x0 = this.x0;
        int z0 = this.z0;
        int y0 = this.y0;
        // The desk is a top slab, so it fills the upper half of its block. These shared states are
        // reused by the room branches below, and every position in them is an offset from the
        // corner.
        BlockState desk = Blocks.POLISHED_ANDESITE_SLAB.defaultBlockState()
                .setValue(SlabBlock.TYPE, SlabType.TOP);
        BlockState chair = Blocks.DARK_OAK_STAIRS.defaultBlockState();
        BlockState terminal = ModBlocks.TERMINAL.get().defaultBlockState();
        BlockState rack = ModBlocks.SERVER_RACK.get().defaultBlockState();
        BlockState blood = ModBlocks.BLOOD_SPLATTER.get().defaultBlockState();
        BlockState web = Blocks.COBWEB.defaultBlockState();
        BlockState wall = ModBlocks.LAB_WALL.get().defaultBlockState();
        BlockState telekill = ModBlocks.TELEKILL_CONCRETE.get().defaultBlockState();
        BlockState glass = ModBlocks.TELEKILL_GLASS.get().defaultBlockState();
        BlockState corrosion = ModBlocks.CORROSION.get().defaultBlockState()
                .setValue(CorrosionBlock.TEMPORARY, false);
        BlockState vent = ModBlocks.VENT.get().defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        // Everywhere: a stain or two. A breached containment room shows more.
        int stains = room.isContainment() ? (breached ? 7 : 3) : 1 + random.nextInt(3);
        for (int i = 0; i < stains; i++) {
            int sx = x0 + 2 + random.nextInt(CELL - 4);
            int sz = z0 + 2 + random.nextInt(CELL - 4);
            set(level, box, sx, y0, sz, blood);
        }
        // The odd web in the upper corners.
        for (int[] corner : new int[][]{{1, 1}, {CELL - 2, 1}, {1, CELL - 2}, {CELL - 2, CELL - 2}}) {
            // Each upper corner gets a web with chance 1 in 3, one row below the ceiling.
            if (random.nextInt(3) == 0) {
                set(level, box, x0 + corner[0], y0 + HEIGHT - 2, z0 + corner[1], web);
            }
        }
        // A ventilation plate in the ceiling.
        set(level, box, x0 + CELL / 2, y0 + HEIGHT - 1, z0 + 2 + random.nextInt(3), vent);

        // placeResidents continues this same random sequence afterwards, so adding or removing
        // draws in any branch here changes the yaws and variants of the residents.
        switch (room) {
            // The shaft opens a 3 by 3 hole in the ceiling row over offsets 1 to 3. The ladder
            // runs from the floor up through that row at offset (1, 2), and facing east puts its
            // back against the west wall.
            case ENTRANCE -> {
                // A ladder shaft up through the ceiling in the near corner.
                fill(level, box, x0 + 1, y0 + HEIGHT - 1, z0 + 1, x0 + 3, y0 + HEIGHT - 1, z0 + 3, air);
                for (int y = y0; y < y0 + HEIGHT; y++) {
                    set(level, box, x0 + 1, y, z0 + 2, Blocks.LADDER.defaultBlockState()
                            .setValue(LadderBlock.FACING, Direction.EAST));
                }
                // A dispatch desk.
                for (int dz = 2; dz <= 4; dz++) {
                    set(level, box, x0 + CELL - 4, y0, z0 + dz, desk);
                }
                set(level, box, x0 + CELL - 4, y0 + 1, z0 + 3, facing(terminal, Direction.WEST));
                set(level, box, x0 + CELL - 5, y0, z0 + 3, facing(chair, Direction.EAST));
                // The first barrel is the keycard one; its table follows the room's keycard level.
                container(level, box, x0 + CELL - 2, y0, z0 + 1, keycardTable(keycard), random);
                container(level, box, x0 + CELL - 2, y0, z0 + 2, SUPPLIES, random);
            }
            // Pillars at offsets 4 and 10 run from the floor up to y0 + 5, the last air row under
            // the ceiling.
            case HALL -> {
                // Four pillars up to the ceiling.
                for (int[] p : new int[][]{{4, 4}, {CELL - 5, 4}, {4, CELL - 5}, {CELL - 5, CELL - 5}}) {
                    fill(level, box, x0 + p[0], y0, z0 + p[1], x0 + p[0], y0 + HEIGHT - 2, z0 + p[1], wall);
                }
                container(level, box, x0 + 2, y0, z0 + CELL - 3, SUPPLIES, random);
                container(level, box, x0 + CELL - 3, y0, z0 + 2, keycardTable(keycard), random);
                set(level, box, x0 + 3, y0, z0 + CELL - 3, Blocks.GRAVEL.defaultBlockState());
            }
            // The rows sit at z offsets 3 and 10 and run along x offsets 2 to 12, skipping 7.
            // Seats fall on offsets divisible by three (3, 6, 9 and 12). Each chair sits between
            // the rows and faces the terminal on its desk.
            case OFFICE -> {
                // Two facing rows of desks, a terminal and chair every third seat.
                for (int row : new int[]{3, CELL - 5}) {
                    for (int dx = 2; dx <= CELL - 3; dx++) {
                        if (dx == CELL / 2) continue; // a clear gangway
                        set(level, box, x0 + dx, y0, z0 + row, desk);
                        if (dx % 3 == 0) {
                            set(level, box, x0 + dx, y0 + 1, z0 + row,
                                    facing(terminal, row == 3 ? Direction.SOUTH : Direction.NORTH));
                            set(level, box, x0 + dx, y0, z0 + row + (row == 3 ? 1 : -1),
                                    facing(chair, row == 3 ? Direction.NORTH : Direction.SOUTH));
                        }
                    }
                }
                // The two barrels sit in opposite corners, and the bookshelf pair takes the back
                // corner at offset (13, 1).
                container(level, box, x0 + 1, y0, z0 + 1, SUPPLIES, random);
                container(level, box, x0 + CELL - 2, y0, z0 + CELL - 3, keycardTable(keycard), random);
                // A shelf in the back corner.
                set(level, box, x0 + CELL - 2, y0, z0 + 1, Blocks.BOOKSHELF.defaultBlockState());
                set(level, box, x0 + CELL - 2, y0 + 1, z0 + 1, Blocks.BOOKSHELF.defaultBlockState());
            }
            // Racks stand two high at x offsets 2, 4, 10 and 12, over z offsets 2 to 12 except the
            // lane at 6 to 8. The pair below offset 7 faces east and the other pair faces west, so
            // each pair faces the room's middle.
            case SERVER -> {
                // Four rows of racks with a lane across the middle.
                for (int dx : new int[]{2, 4, CELL - 5, CELL - 3}) {
                    for (int dz = 2; dz <= CELL - 3; dz++) {
                        if (dz == 6 || dz == 7 || dz == 8) continue; // service lane
                        Direction face = dx < CELL / 2 ? Direction.EAST : Direction.WEST;
                        set(level, box, x0 + dx, y0, z0 + dz, facing(rack, face));
                        set(level, box, x0 + dx, y0 + 1, z0 + dz, facing(rack, face));
                    }
                }
                set(level, box, x0 + 1, y0, z0 + 1, desk);
                set(level, box, x0 + 1, y0 + 1, z0 + 1, facing(terminal, Direction.EAST));
                // The floor vents replace floor blocks at y0 - 1 along the middle line, at z
                // offsets 3, 7 and 11.
                container(level, box, x0 + CELL - 2, y0, z0 + CELL - 2, keycardTable(keycard), random);
                // Floor vents down the centre line.
                for (int dz = 3; dz <= CELL - 4; dz += 4) {
                    set(level, box, x0 + CELL / 2, y0 - 1, z0 + dz, vent);
                }
            }
            // Bar lines at x offsets 4 and 10 run along z offsets 2 to 12, with 6 to 8 left open
            // so each cage has a gate.
            case ARMORY -> {
                // Iron-bar cages on both sides with a gap in the middle.
                for (int dz = 2; dz <= CELL - 3; dz++) {
                    boolean gate = dz >= 6 && dz <= 8;
                    set(level, box, x0 + 4, y0, z0 + dz, gate ? air : Blocks.IRON_BARS.defaultBlockState());
                    set(level, box, x0 + CELL - 5, y0, z0 + dz, gate ? air : Blocks.IRON_BARS.defaultBlockState());
                }
                container(level, box, x0 + 1, y0, z0 + 3, ARMORY, random);
                container(level, box, x0 + 1, y0, z0 + CELL - 4, ARMORY, random);
                container(level, box, x0 + CELL - 2, y0, z0 + 3, SUPPLIES, random);
                container(level, box, x0 + CELL - 2, y0, z0 + CELL - 4, keycardTable(keycard), random);
                // Arguments are evaluated first, so the hazmat flag is drawn before armorStand
                // takes its own three draws.
                armorStand(level, box, x0 + 2, y0, z0 + 4, random.nextBoolean(), random);
                armorStand(level, box, x0 + CELL - 3, y0, z0 + CELL - 5, random.nextBoolean(), random);
            }
            // Each bed has its head at offset 1 against the west wall and its foot at offset 2,
            // both facing west. The two halves are placed separately, so a bed split by a chunk
            // edge still gets both halves from the two passes.
            case MEDICAL -> {
                // Hospital beds along one wall.
                for (int dz : new int[]{2, 5, 9, 12}) {
                    set(level, box, x0 + 1, y0, z0 + dz, Blocks.BED.pick(DyeColor.WHITE).defaultBlockState()
                            .setValue(BedBlock.FACING, Direction.WEST).setValue(BedBlock.PART, BedPart.HEAD));
                    set(level, box, x0 + 2, y0, z0 + dz, Blocks.BED.pick(DyeColor.WHITE).defaultBlockState()
                            .setValue(BedBlock.FACING, Direction.WEST).setValue(BedBlock.PART, BedPart.FOOT));
                }
                // Two medical barrels and the keycard barrel line the east side, with the cauldron
                // next to them.
                container(level, box, x0 + CELL - 2, y0, z0 + 2, MEDICAL, random);
                container(level, box, x0 + CELL - 2, y0, z0 + 3, MEDICAL, random);
                container(level, box, x0 + CELL - 2, y0, z0 + CELL - 3, keycardTable(keycard), random);
                set(level, box, x0 + CELL - 2, y0, z0 + 4, Blocks.CAULDRON.defaultBlockState());
                // Iron bars with a chain above in the far corner.
                set(level, box, x0 + CELL - 3, y0, z0 + CELL - 5, Blocks.IRON_BARS.defaultBlockState());
                set(level, box, x0 + CELL - 3, y0 + 1, z0 + CELL - 5, Compat.chain().defaultBlockState());
            }
            // The console covers x offsets 2 to 4 and 10 to 12. Even offsets get a redstone lamp
            // in the black back panel, and the odd ones, 3 and 11, get a terminal and a chair.
            case CONTROL -> {
                // A console along the north wall.
                for (int dx = 2; dx <= CELL - 3; dx++) {
                    if (dx >= 5 && dx <= CELL - 6) continue; // gap in the middle
                    set(level, box, x0 + dx, y0, z0 + 2, desk);
                    set(level, box, x0 + dx, y0 + 1, z0 + 1,
                            Blocks.CONCRETE.pick(DyeColor.BLACK).defaultBlockState());
                    set(level, box, x0 + dx, y0 + 2, z0 + 1,
                            dx % 2 == 0 ? Blocks.REDSTONE_LAMP.defaultBlockState()
                                    : Blocks.CONCRETE.pick(DyeColor.BLACK).defaultBlockState());
                    if (dx % 2 == 1) {
                        set(level, box, x0 + dx, y0 + 1, z0 + 2, facing(terminal, Direction.SOUTH));
                        set(level, box, x0 + dx, y0, z0 + 3, facing(chair, Direction.NORTH));
                    }
                }
                // Server racks in the far corner.
                for (int dz = CELL - 5; dz <= CELL - 2; dz++) {
                    set(level, box, x0 + 1, y0, z0 + dz, facing(rack, Direction.EAST));
                    set(level, box, x0 + 1, y0 + 1, z0 + dz, facing(rack, Direction.EAST));
                }
                container(level, box, x0 + CELL - 2, y0, z0 + CELL - 3, keycardTable(keycard), random);
                container(level, box, x0 + CELL - 2, y0, z0 + CELL - 4, ARMORY, random);
            }
            // The whole corridor branch works only on the 13 by 13 interior. The outer walls are
            // left for placeLinks, which runs afterwards and cuts its openings at offsets 6 to 8,
            // inside the 5-wide arms.
            case CORRIDOR -> {
                // Not a room: a crossing. Everything but the centre and the
                // arms towards linked sides is filled in, and the open part
                // gets a lowered ceiling.
                BlockState filler = ModBlocks.LAB_WALL_LOWER.get().defaultBlockState();
                BlockState ceiling = ModBlocks.LAB_CEILING.get().defaultBlockState();
                for (int dx = 1; dx <= CELL - 2; dx++) {
                    for (int dz = 1; dz <= CELL - 2; dz++) {
                        // The core is the 5 by 5 centre. A north link (links[0]) adds z offsets up
                        // to 9, east adds x from 5, south adds z from 5 and west adds x up to 9.
                        // For example, with only links[1] set, column (12, 7) stays open and (12,
                        // 3) is filled.
                        boolean arm = (dx >= 5 && dx <= 9 && dz >= 5 && dz <= 9)
                                || (links[0] >= 0 && dx >= 5 && dx <= 9 && dz <= 9)
                                || (links[1] >= 0 && dz >= 5 && dz <= 9 && dx >= 5)
                                || (links[2] >= 0 && dx >= 5 && dx <= 9 && dz >= 5)
                                || (links[3] >= 0 && dz >= 5 && dz <= 9 && dx <= 9);
                        if (!arm) {
                            // A filled column reaches y0 + 5, so the solid part meets the ceiling
                            // row.
                            fill(level, box, x0 + dx, y0, z0 + dz, x0 + dx, y0 + HEIGHT - 2, z0 + dz, filler);
                        } else {
                            // Lamps along the centre lines, one in five dead.
                            BlockState lit = ModBlocks.LAB_LIGHT.get().defaultBlockState()
                                    .setValue(LabLightBlock.LIT, true);
                            // Lamp sites lie on the two centre lines where dx + dz leaves 2 modulo
                            // 4, such as (7, 3), (7, 7), (7, 11) and (3, 7), and the random draw
                            // is taken only at those sites. Open columns get their ceiling at y0 +
                            // 4 with filler above it, which leaves four rows of headroom.
                            boolean spine = (dx == CELL / 2 || dz == CELL / 2) && (dx + dz) % 4 == 2;
                            set(level, box, x0 + dx, y0 + 4, z0 + dz,
                                    spine && random.nextInt(5) != 0 ? lit : ceiling);
                            set(level, box, x0 + dx, y0 + 5, z0 + dz, filler);
                        }
                    }
                }
                // The keycard barrel sits at the corner of the centre square, which stays open
                // whatever the links are.
                container(level, box, x0 + 5, y0, z0 + 5, keycardTable(keycard), random);
            }
            case CONTAIN_173 -> {
                // Stains around the centre.
                for (int i = 0; i < 4; i++) {
                    set(level, box, x0 + CELL / 2 + random.nextInt(5) - 2,
                            y0, z0 + CELL / 2 + random.nextInt(5) - 2, blood);
                }
            }
            case CONTAIN_096 -> {
                // A white wool bed in the far corner; blood when breached.
                set(level, box, x0 + CELL - 3, y0, z0 + CELL - 3,
                        Blocks.WOOL.pick(DyeColor.WHITE).defaultBlockState());
                set(level, box, x0 + CELL - 3, y0, z0 + CELL - 4,
                        Blocks.CARPET.pick(DyeColor.WHITE).defaultBlockState());
                // A breach adds five more stains, placed like the general ones over offsets 2 to
                // 12.
                if (breached) {
                    for (int i = 0; i < 5; i++) {
                        int sx = x0 + 2 + random.nextInt(CELL - 4);
                        int sz = z0 + 2 + random.nextInt(CELL - 4);
                        set(level, box, sx, y0, sz, blood);
                    }
                }
            }
            case CONTAIN_106 -> {
                // A sealed telekill box in the centre; breached, its south
                // side is torn open.
                int rim = 3;
                // With rim 3 the box spans offsets 4 to 10 and rows y0 to y0 + 4, where dy 4 is
                // its roof. Only shell positions are written, so the inside keeps the air left by
                // postProcess.
                int bx0 = x0 + CELL / 2 - rim;
                int bz0 = z0 + CELL / 2 - rim;
                for (int dx = 0; dx <= rim * 2; dx++) {
                    for (int dz = 0; dz <= rim * 2; dz++) {
                        for (int dy = 0; dy <= 4; dy++) {
                            boolean edge = dx == 0 || dx == rim * 2 || dz == 0 || dz == rim * 2 || dy == 4;
                            if (!edge) continue;
                            // A glass slit in the middle of each wall.
                            boolean window = dy >= 1 && dy <= 2
                                    && ((dx == rim && (dz == 0 || dz == rim * 2))
                                    || (dz == rim && (dx == 0 || dx == rim * 2)));
                            // The breach is on the south face (dz = 6): three wide at dx 2 to 4
                            // and three high from the floor, replacing the window there.
                            boolean breach = breached && dz == rim * 2 && dx >= rim - 1 && dx <= rim + 1 && dy <= 2;
                            set(level, box, bx0 + dx, y0 + dy, bz0 + dz,
                                    breach ? air : (window ? glass : telekill));
                        }
                    }
                }
                // Corrosion puddles.
                int puddles = breached ? 14 : 5;
                // Puddles land anywhere on offsets 1 to 13, which can include the walls and the
                // inside of the box.
                for (int i = 0; i < puddles; i++) {
                    set(level, box, x0 + 1 + random.nextInt(CELL - 2),
                            y0, z0 + 1 + random.nextInt(CELL - 2), corrosion);
                }
                // Corroded floor when breached.
                if (breached) {
                    // Ten random floor blocks become corroded stone across the whole footprint,
                    // offsets 0 to 14, which includes the floor row under the walls.
                    for (int i = 0; i < 10; i++) {
                        set(level, box, x0 + random.nextInt(CELL), y0 - 1, z0 + random.nextInt(CELL),
                                ModBlocks.CORRODED_STONE.get().defaultBlockState());
                    }
                }
            }
            case CONTAIN_049 -> {
                // The operating table with blood around it.
                BlockState steel = Blocks.IRON_BLOCK.defaultBlockState();
                // The table runs along x offsets 3 to 5 at z offset 11, with a quartz slab top in
                // the middle and a carpet on it. The blood afterwards falls on x 2 to 6 and z 9 to
                // 12 around it.
                for (int dx = 3; dx <= 5; dx++) {
                    set(level, box, x0 + dx, y0, z0 + CELL - 4, dx == 4 ? Blocks.SMOOTH_QUARTZ_SLAB
                            .defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP) : steel);
                }
                set(level, box, x0 + 4, y0 + 1, z0 + CELL - 4,
                        Blocks.CARPET.pick(DyeColor.WHITE).defaultBlockState());
                for (int i = 0; i < 6; i++) {
                    set(level, box, x0 + 2 + random.nextInt(5), y0, z0 + CELL - 6 + random.nextInt(4), blood);
                }
                // Medical supplies and a brewing stand.
                for (int dz : new int[]{2, 3, 4}) {
                    // Three medical barrels at z offsets 2 to 4 line the east side, and the
                    // brewing stand sits on top of the middle one.
                    container(level, box, x0 + CELL - 2, y0, z0 + dz, MEDICAL, random);
                }
                set(level, box, x0 + CELL - 2, y0 + 1, z0 + 3, Blocks.BREWING_STAND.defaultBlockState());
                // A terminal desk in the corner.
                set(level, box, x0 + 1, y0, z0 + 1, desk);
                set(level, box, x0 + 1, y0 + 1, z0 + 1, facing(terminal, Direction.EAST));
                // Black carpets in the far corner.
                for (int dx : new int[]{CELL - 6, CELL - 4}) {
                    set(level, box, x0 + dx, y0, z0 + CELL - 3, Blocks.CARPET.pick(DyeColor.BLACK).defaultBlockState());
                    set(level, box, x0 + dx, y0, z0 + CELL - 2, Blocks.CARPET.pick(DyeColor.BLACK).defaultBlockState());
                }
            }
            case CONTAIN_966 -> {
                // Four beds, each with a terminal and a glass screen.
                for (int[] bed : new int[][]{{2, 2}, {2, CELL - 4}, {CELL - 4, 2}, {CELL - 4, CELL - 4}}) {
                    // Beds stand at (2, 2), (2, 11), (11, 2) and (11, 11), with the head at bz and
                    // the foot at bz + 1. The nightstand is at bx + 1, and the pane screen at bx +
                    // 2 covers bz to bz + 2, three rows high.
                    int bx = x0 + bed[0];
                    int bz = z0 + bed[1];
                    set(level, box, bx, y0, bz, Blocks.BED.pick(DyeColor.GRAY).defaultBlockState()
                            .setValue(BedBlock.FACING, Direction.NORTH).setValue(BedBlock.PART, BedPart.HEAD));
                    set(level, box, bx, y0, bz + 1, Blocks.BED.pick(DyeColor.GRAY).defaultBlockState()
                            .setValue(BedBlock.FACING, Direction.NORTH).setValue(BedBlock.PART, BedPart.FOOT));
                    // A nightstand with a terminal on it.
                    set(level, box, bx + 1, y0, bz, desk);
                    set(level, box, bx + 1, y0 + 1, bz, facing(terminal, Direction.WEST));
                    // The glass screen beside the bed.
                    for (int y = y0; y <= y0 + 2; y++) {
                        set(level, box, bx + 2, y, bz, Blocks.GLASS_PANE.defaultBlockState());
                        set(level, box, bx + 2, y, bz + 1, Blocks.GLASS_PANE.defaultBlockState());
                        set(level, box, bx + 2, y, bz + 2, Blocks.GLASS_PANE.defaultBlockState());
                    }
                    // A third of the beds get a stain on the floor just west of the foot.
                    if (random.nextInt(3) == 0) {
                        set(level, box, bx - 1, y0, bz + 1, blood);
                    }
                }
                // The barrel sits at the middle of the north side, at offset 7, one block in from
                // the wall.
                container(level, box, x0 + CELL / 2, y0, z0 + 1, MEDICAL, random);
            }
            case CONTAIN_999 -> {
                // A playroom with a striped carpet.
                BlockState[] paint = {
                        Blocks.CARPET.pick(DyeColor.ORANGE).defaultBlockState(),
                        Blocks.CARPET.pick(DyeColor.YELLOW).defaultBlockState(),
                        Blocks.CARPET.pick(DyeColor.LIME).defaultBlockState(),
                        Blocks.CARPET.pick(DyeColor.LIGHT_BLUE).defaultBlockState()
                };
                for (int dx = 2; dx <= CELL - 3; dx++) {
                    for (int dz = 2; dz <= CELL - 3; dz++) {
                        set(level, box, x0 + dx, y0, z0 + dz, paint[(dx / 2 + dz / 2) % paint.length]);
                    }
                }
                // Wool toys.
                BlockState[] toys = {
                        Blocks.WOOL.pick(DyeColor.RED).defaultBlockState(),
                        Blocks.WOOL.pick(DyeColor.BLUE).defaultBlockState(),
                        Blocks.WOOL.pick(DyeColor.YELLOW).defaultBlockState(),
                        Blocks.WOOL.pick(DyeColor.GREEN).defaultBlockState()
                };
                // Toys go on x offsets 2 to 12 near the north side at z 2 to 5, replacing carpet.
                // The colour is drawn after the position.
                for (int i = 0; i < 5; i++) {
                    set(level, box, x0 + 2 + random.nextInt(CELL - 4), y0,
                            z0 + 2 + random.nextInt(4), toys[random.nextInt(toys.length)]);
                }
                // A cake in the far corner.
                set(level, box, x0 + CELL - 3, y0, z0 + CELL - 3, Blocks.CAKE.defaultBlockState());
                // This is the only place TREATS is used.
                container(level, box, x0 + 1, y0, z0 + CELL - 2, TREATS, random);
                container(level, box, x0 + CELL - 2, y0, z0 + 1, SUPPLIES, random);
            }
            case CONTAIN_131 -> {
                // A fenced pen in the middle of the room with wool and a water
                // trough, open in the middle of each side.
                for (int dx = 4; dx <= CELL - 5; dx++) {
                    for (int dz = 4; dz <= CELL - 5; dz++) {
                        boolean fence = dx == 4 || dx == CELL - 5 || dz == 4 || dz == CELL - 5;
                        // The ring at offsets 4 and 10 gets fence except where it crosses the
                        // middle lines at offset 7, which leaves a gap in each side. The 5 by 5
                        // inside gets carpet, and the wool and cauldron placed next replace it at
                        // three spots.
                        if (fence && !(dx == CELL / 2 || dz == CELL / 2)) {
                            set(level, box, x0 + dx, y0, z0 + dz, Blocks.SPRUCE_FENCE.defaultBlockState());
                        } else if (!fence) {
                            set(level, box, x0 + dx, y0, z0 + dz,
                                    Blocks.CARPET.pick(DyeColor.LIGHT_BLUE).defaultBlockState());
                        }
                    }
                }
                set(level, box, x0 + 5, y0, z0 + 5, Blocks.WOOL.pick(DyeColor.WHITE).defaultBlockState());
                set(level, box, x0 + CELL - 6, y0, z0 + CELL - 6,
                        Blocks.WOOL.pick(DyeColor.ORANGE).defaultBlockState());
                set(level, box, x0 + CELL - 6, y0, z0 + 5,
                        Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3));
                container(level, box, x0 + CELL - 2, y0, z0 + CELL - 2, SUPPLIES, random);
            }
            case CONTAIN_457 -> {
                // Blackstone floor with a magma pit caged in iron bars.
                for (int dx = 2; dx <= CELL - 3; dx++) {
                    // Floor blocks at y0 - 1 over offsets 2 to 12 are replaced, and one in three
                    // is plain blackstone.
                    for (int dz = 2; dz <= CELL - 3; dz++) {
                        set(level, box, x0 + dx, y0 - 1, z0 + dz,
                                random.nextInt(3) == 0 ? Blocks.BLACKSTONE.defaultBlockState()
                                        : Blocks.POLISHED_BLACKSTONE.defaultBlockState());
                    }
                }
                // Magma in the centre.
                for (int dx = CELL / 2 - 1; dx <= CELL / 2 + 1; dx++) {
                    // The magma pit is the 3 by 3 square at offsets 6 to 8, also in the floor row.
                    for (int dz = CELL / 2 - 1; dz <= CELL / 2 + 1; dz++) {
                        set(level, box, x0 + dx, y0 - 1, z0 + dz, Blocks.MAGMA_BLOCK.defaultBlockState());
                    }
                }
                // The bar ring is the square at offsets 5 and 9, and its corners come up twice in
                // this loop, once for each side. When the room is intact every bar is set with no
                // draw, because !breached short-circuits. When breached, each placement is skipped
                // with chance 1 in 3.
                for (int i = CELL / 2 - 2; i <= CELL / 2 + 2; i++) {
                    // Bars around the pit; a breach leaves gaps.
                    for (int[] p : new int[][]{{i, CELL / 2 - 2}, {i, CELL / 2 + 2},
                            {CELL / 2 - 2, i}, {CELL / 2 + 2, i}}) {
                        if (!breached || random.nextInt(3) != 0) {
                            set(level, box, x0 + p[0], y0, z0 + p[1], Blocks.IRON_BARS.defaultBlockState());
                        }
                    }
                }
                // Lightning rods pointing down.
                for (int[] p : new int[][]{{3, 3}, {CELL - 4, 3}, {3, CELL - 4}, {CELL - 4, CELL - 4}, {CELL / 2, CELL / 2}}) {
                    set(level, box, x0 + p[0], y0 + 3, z0 + p[1],
                            Blocks.LIGHTNING_ROD.weathering().unaffected().defaultBlockState()
                                    .setValue(LightningRodBlock.FACING, Direction.DOWN));
                }
                // Water cauldrons, and fires when breached.
                set(level, box, x0 + 2, y0, z0 + CELL - 3,
                        Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3));
                set(level, box, x0 + CELL - 3, y0, z0 + CELL - 3,
                        Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3));
                // Each fire gets netherrack beneath it in the floor row, on which fire keeps
                // burning. A breach gives five such spots on offsets 2 to 12.
                if (breached) {
                    for (int i = 0; i < 5; i++) {
                        int gx = x0 + 2 + random.nextInt(CELL - 4);
                        int gz = z0 + 2 + random.nextInt(CELL - 4);
                        set(level, box, gx, y0 - 1, gz, Blocks.NETHERRACK.defaultBlockState());
                        set(level, box, gx, y0, gz, Blocks.FIRE.defaultBlockState());
                    }
                }
                container(level, box, x0 + CELL - 2, y0, z0 + 1, SUPPLIES, random);
            }
            case CONTAIN_1048 -> {
                // Checkered pink and white carpet.
                for (int dx = 2; dx <= CELL - 3; dx++) {
                    for (int dz = 2; dz <= CELL - 3; dz++) {
                        set(level, box, x0 + dx, y0, z0 + dz,
                                (dx + dz) % 2 == 0 ? Blocks.CARPET.pick(DyeColor.PINK).defaultBlockState()
                                        : Blocks.CARPET.pick(DyeColor.WHITE).defaultBlockState());
                    }
                }
                // Wool blocks near the corner, shelves and pots along the east side.
                set(level, box, x0 + 3, y0, z0 + 3, Blocks.WOOL.pick(DyeColor.BROWN).defaultBlockState());
                set(level, box, x0 + 4, y0, z0 + 3, Blocks.WOOL.pick(DyeColor.BROWN).defaultBlockState());
                set(level, box, x0 + 3, y0, z0 + 2, Blocks.WOOL.pick(DyeColor.WHITE).defaultBlockState());
                // Bookshelves stand at x offset 12 over z 2 to 5, each topped with a flower pot.
                for (int dz = 2; dz <= 5; dz++) {
                    set(level, box, x0 + CELL - 3, y0, z0 + dz, Blocks.BOOKSHELF.defaultBlockState());
                    set(level, box, x0 + CELL - 3, y0 + 1, z0 + dz, Blocks.FLOWER_POT.defaultBlockState());
                }
                set(level, box, x0 + CELL - 4, y0, z0 + CELL - 4, Blocks.LOOM.defaultBlockState());
                set(level, box, x0 + CELL - 3, y0, z0 + CELL - 4, Blocks.CRAFTING_TABLE.defaultBlockState());
                // Pink terracotta and blood when breached.
                if (breached) {
                    // Even i places pink terracotta and odd i places blood, so the six draws give
                    // three of each, within offsets 4 to 10.
                    for (int i = 0; i < 6; i++) {
                        int px = x0 + 4 + random.nextInt(7);
                        int pz = z0 + 4 + random.nextInt(7);
                        set(level, box, px, y0, pz,
                                i % 2 == 0 ? Blocks.DYED_TERRACOTTA.pick(DyeColor.PINK).defaultBlockState()
                                        : ModBlocks.BLOOD_SPLATTER.get().defaultBlockState());
                    }
                }
                container(level, box, x0 + 1, y0, z0 + CELL - 2, SUPPLIES, random);
            }
            case CONTAIN_939 -> {
                // A glass enclosure with a telekill roof; when breached, some
                // panes are gone.
                for (int dx = CELL / 5; dx <= CELL - 4; dx++) {
                    // CELL / 5 is 3, so the enclosure spans offsets 3 to 11. Ring columns get
                    // glass from y0 to y0 + 2 and telekill at y0 + 3; inner columns get only the
                    // roof.
                    for (int dz = CELL / 5; dz <= CELL - 4; dz++) {
                        boolean ring = dx == CELL / 5 || dx == CELL - 4
                                || dz == CELL / 5 || dz == CELL - 4;
                        for (int dy = 0; dy <= 3; dy++) {
                            if (!ring && dy != 3) continue;
                            // The && chain stops before the draw unless this is breached ring
                            // glass, so intact rooms take no draws here. Each such pane is then
                            // lost with chance 1 in 4.
                            boolean breach = breached && ring && dy < 3 && random.nextInt(4) == 0;
                            set(level, box, x0 + dx, y0 + dy, z0 + dz,
                                    breach ? air : (dy == 3 ? telekill : glass));
                        }
                    }
                }
                // A bone block and blood inside.
                set(level, box, x0 + CELL / 2 - 1, y0, z0 + CELL / 2 - 1, Blocks.BONE_BLOCK.defaultBlockState());
                set(level, box, x0 + CELL / 2 + 1, y0, z0 + CELL / 2 + 2, blood);
            }
            // Any other room kind gets only the common stains, webs and vent.
            default -> { }
        }
    }

    /**
     * All three draws come before the box check, so the sequence matches in every chunk pass, but
     * only the pass whose box holds the block builds the stand. The helmet appears with chance 1
     * in 2, the chest piece 2 in 3, and the legs always. hazmat picks which item set is used.
     */
    private void armorStand(WorldGenLevel level, BoundingBox box, int x, int y, int z,
                            boolean hazmat, RandomSource random) {
        BlockPos pos = new BlockPos(x, y, z);
        boolean capped = random.nextBoolean();
        boolean vested = random.nextInt(3) != 0;
        float yaw = random.nextFloat() * 360f;
        if (!box.isInside(pos)) return;
        ArmorStand stand = Compat.create(EntityTypes.ARMOR_STAND, level.getLevel());
        // No stand is placed when Compat.create returns null; the draws above have already been
        // taken either way.
        if (stand == null) return;
        Compat.moveTo(stand, x + 0.5, y, z + 0.5, yaw, 0);
        if (capped) stand.setItemSlot(EquipmentSlot.HEAD, new ItemStack(
                hazmat ? ModItems.HAZMAT_HELMET.get() : ModItems.MTF_HELMET.get()));
        if (vested) stand.setItemSlot(EquipmentSlot.CHEST, new ItemStack(
                hazmat ? ModItems.HAZMAT_SUIT.get() : ModItems.MTF_VEST.get()));
        stand.setItemSlot(EquipmentSlot.LEGS, new ItemStack(
                hazmat ? ModItems.HAZMAT_PANTS.get() : ModItems.MTF_PANTS.get()));
        level.addFreshEntityWithPassengers(stand);
    }

    // -----------------------------------------------------------------
    // Residents
    // -----------------------------------------------------------------

    private void placeResidents(WorldGenLevel level, BoundingBox box, RandomSource random) {
        // index counts spawns across all entries, so each subject continues the position pattern
        // where the previous one stopped.
        int index = 0;
        for (int[] res : residents) {
            for (int n = 0; n < res[1]; n++) {
                // Spawns alternate between two spots and shift two blocks west every pair. Index 0
                // is at (7, 7), 1 at (9, 8), 2 at (5, 7), 3 at (7, 8) and 4 at (3, 7).
                int ox = x0 + CELL / 2 + (index % 2 == 0 ? 0 : 2) - (index / 2) * 2;
                int oz = z0 + CELL / 2 + (index % 2 == 0 ? 0 : 1);
                if (room == LabLayout.Room.CONTAIN_096) {
                    // In the far corner by the bed.
                    ox = x0 + CELL - 4;
                    oz = z0 + CELL - 4;
                }
                index++;
                // yaw is drawn for every resident as well, before the box check.
                float yaw = random.nextFloat() * 360f;
                // Drawn for every resident so the random sequence stays the
                // same whether or not it is spawned in this chunk.
                int variant = random.nextInt(3);
                BlockPos pos = new BlockPos(ox, y0, oz);
                // Only the pass whose box holds the spawn point creates the mob, so a resident
                // appears once even though every pass runs this loop.
                if (!box.isInside(pos)) continue;
                Mob mob = Compat.create(residentType(res[0]), level.getLevel());
                if (mob == null) continue;
                Compat.moveTo(mob, ox + 0.5, y0, oz + 0.5, yaw, 0);
                // Residents are tied to this room.
                if (mob instanceof ScpEntity scp) {
                    // Every ScpEntity gets the room centre as its home, whatever spot it spawned
                    // on.
                    scp.setHome(center());
                }
                // Only 049-2 uses the drawn variant. 131 alternates by n within its own entry, so
                // a count of three gives variants 0, 1 and 0.
                if (mob instanceof Scp106Entity scp106) {
                    scp106.startHuntingSilently();
                } else if (mob instanceof Scp0492Entity woken) {
                    woken.setVariant(variant);
                } else if (mob instanceof Scp131Entity eye) {
                    // Alternate the variants.
                    eye.setVariant(n % 2);
                }
                level.addFreshEntityWithPassengers(mob);
            }
        }
    }

    /**
     * Surviving staff in the non-containment rooms.
     */
    private void placeSurvivors(WorldGenLevel level, BoundingBox box) {
        // A separate source, seeded from the room seed XOR a constant, keeps the staff draws
        // independent of how many numbers the dressing and residents used. Changes there do not
        // move or change the staff.
        RandomSource random = RandomSource.create(seed ^ 0x5afe5afeL);
        EntityType<? extends StaffEntity> type = null;
        int count = 1;
        // roll is 0 to 99 and is compared against cumulative thresholds. In OFFICE, 0 to 39 gives
        // a researcher, 40 to 64 a class D and the rest nobody. Rooms not listed, including the
        // containment rooms, get no staff.
        int roll = random.nextInt(100);
        switch (room) {
            // HALL also draws a count of 1 or 2, after the roll.
            case HALL -> { type = roll < 30 ? ModEntities.CLASS_D.get() : null;
                count = 1 + random.nextInt(2); }
            case OFFICE -> type = roll < 40 ? ModEntities.RESEARCHER.get()
                    : roll < 65 ? ModEntities.CLASS_D.get() : null;
            case SERVER -> type = roll < 20 ? ModEntities.RESEARCHER.get() : null;
            // ARMORY spawns two guards with chance 1 in 3.
            case ARMORY -> { type = roll < 55 ? ModEntities.GUARD.get() : null;
                count = random.nextInt(3) == 0 ? 2 : 1; }
            case MEDICAL -> type = roll < 30 ? ModEntities.RESEARCHER.get()
                    : roll < 50 ? ModEntities.CLASS_D.get() : null;
            case CONTROL -> type = roll < 35 ? ModEntities.RESEARCHER.get()
                    : roll < 50 ? ModEntities.GUARD.get() : null;
            default -> { }
        }
        if (type == null) return;
        for (int i = 0; i < count; i++) {
            // Staff stand on offsets 5 to 9, the middle 5 by 5. All four draws come before the box
            // check, so each pass keeps the same sequence.
            int ox = x0 + 5 + random.nextInt(5);
            int oz = z0 + 5 + random.nextInt(5);
            BlockPos pos = new BlockPos(ox, y0, oz);
            float yaw = random.nextFloat() * 360f;
            // Reduced to the role's number of looks below.
            int look = random.nextInt(8);
            if (!box.isInside(pos)) continue;
            StaffEntity man = Compat.create(type, level.getLevel());
            if (man == null) continue;
            Compat.moveTo(man, ox + 0.5, y0, oz + 0.5, yaw, 0);
            // For example, a drawn 7 with a role of three looks gives 7 mod 3 = 1.
            man.setLook(look % man.role().looks());
            if (man instanceof ResearcherEntity researcher) {
                // Researchers carry the room's keycard level.
                researcher.setKeycardLevel(keycard);
            }
            level.addFreshEntityWithPassengers(man);
        }
    }

    // -----------------------------------------------------------------
    // Reference tables
    // -----------------------------------------------------------------

    /** The entity a containment-plaque subject index stands for. */
    public static EntityType<? extends Mob> residentType(int subject) {
        // placeResidents passes each resident entry's first element here to choose what to create.
        return switch (subject) {
            case 0 -> ModEntities.SCP173.get();
            case 1 -> ModEntities.SCP096.get();
            case 2 -> ModEntities.SCP106.get();
            case 4 -> ModEntities.SCP049.get();
            case 5 -> ModEntities.SCP966.get();
            case 6 -> ModEntities.SCP999.get();
            case 7 -> ModEntities.SCP131.get();
            case 8 -> ModEntities.SCP049_2.get();
            case 9 -> ModEntities.SCP457.get();
            case 10 -> ModEntities.SCP1048.get();
            case 11 -> ModEntities.SCP1048_A.get();
            // Every other index is SCP-939.
            default -> ModEntities.SCP939.get();
        };
    }

    private static ResourceKey<LootTable> keycardTable(int level) {
        // Clamps the level to 1..5 before naming the table, so 0 or a negative value reads
        // lab_keycard_1 and 7 reads lab_keycard_5.
        return loot("chests/lab_keycard_" + Math.max(1, Math.min(5, level)));
    }
}

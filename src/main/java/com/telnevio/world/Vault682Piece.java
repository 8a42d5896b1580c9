/*
 * Builds the SCP-682 vault as one structure piece: a concrete box with a lab-floored lobby and
 * control room in the north band, a glass partition, and a southern chamber whose floor is cut by
 * an acid pit. postProcess lays the whole shell first, then later steps overwrite parts of it in
 * order, so the partition, pit rim and acid replace floor, wall and ceiling blocks laid earlier.
 * Every random choice comes from a source rebuilt from the stored seed, so repeated calls draw the
 * same sequence. SCP-682 is spawned last, dormant, at pit().
 */
package com.telnevio.world;

import com.telnevio.Compat;
import com.telnevio.block.ContainmentPlaqueBlock;
import com.telnevio.block.LabLightBlock;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.ModStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** The SCP-682 vault as a single piece.
 *
 *  Z band 0-8: lobby with a ladder shaft to the surface (x1, z2) and a control room.
 *  Z 9: glass partition with the containment door.
 *  Z band 10-27: containment chamber with the acid pit (Z 13-25) where 682 lies dormant. */
public class Vault682Piece extends ScpStructurePiece {
    /**
     * Edge length in blocks; local X and Z run 0 to SIZE - 1 = 28, and index 28 is the outer wall.
     */
    public static final int SIZE = 29;
    /**
     * Interior air spans y0 to y0 + 12, and the ceiling layer sits at y0 + HEIGHT.
     */
    public static final int HEIGHT = 13;
    /**
     * Vault682Structure starts the shaft piece at y0 + 7, one block above the lobby ceiling at y0
     * + 6, whose 3 x 3 hole the ladder climbs through.
     */
    public static final int SHAFT_OFFSET = 7;

    /**
     * The box reaches 5 below y0 so it covers the floor at y0 - 1 and the pit bottom at y0 - 3,
     * and up to the ceiling at y0 + 13; e.g. x0 = 100 gives X 100 to 128.
     */
    public Vault682Piece(int x0, int y0, int z0, long seed) {
        super(ModStructures.VAULT_682_PIECE.get(), x0, y0, z0,
                new BoundingBox(x0, y0 - 5, z0, x0 + SIZE - 1, y0 + HEIGHT, z0 + SIZE - 1), seed);
    }

    public Vault682Piece(CompoundTag tag) {
        super(ModStructures.VAULT_682_PIECE.get(), tag);
    }

    /** Where SCP-682 is spawned, inside the acid pit. */
    public BlockPos pit() {
        // Local (14, 19) is the centre of the pit's X 4-24 and Z 13-25 spans, midway between the
        // chains at X 10 and 18; y0 - 2 is the lower of the two acid layers.
        return new BlockPos(x0 + 14, y0 - 2, z0 + 19);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager sm, ChunkGenerator generator,
                            RandomSource ignored, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        // The passed random is ignored; a fresh source seeded from this.seed makes every call draw
        // the same sequence, so the rng.nextInt positions below come out identical however often
        // postProcess runs.
        RandomSource rng = RandomSource.create(this.seed);
        // e is the last local index, 28, used for the outer walls and the far ends of loops.
        int x0 = this.x0, y0 = this.y0, z0 = this.z0, e = SIZE - 1;

        BlockState AIR = Blocks.AIR.defaultBlockState();
        BlockState CON = ModBlocks.TELEKILL_CONCRETE.get().defaultBlockState();
        BlockState GLASS = ModBlocks.TELEKILL_GLASS.get().defaultBlockState();
        BlockState ACID = ModBlocks.ACID.get().defaultBlockState();
        BlockState LAMP = ModBlocks.LAB_LIGHT.get().defaultBlockState().setValue(LabLightBlock.LIT, true);
        BlockState FLOOR = ModBlocks.LAB_FLOOR.get().defaultBlockState();
        BlockState WALL_LO = ModBlocks.LAB_WALL_LOWER.get().defaultBlockState();
        BlockState WALL = ModBlocks.LAB_WALL.get().defaultBlockState();
        BlockState CEIL = ModBlocks.LAB_CEILING.get().defaultBlockState();
        BlockState HAZ = ModBlocks.HAZARD_STRIPES.get().defaultBlockState();
        BlockState SLAB = Blocks.POLISHED_ANDESITE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP);
        BlockState TERM = ModBlocks.TERMINAL.get().defaultBlockState();
        BlockState RACK = ModBlocks.SERVER_RACK.get().defaultBlockState();

        // --- shell: concrete walls, floor and lamp-studded ceiling around a hollow interior ---
        for (int x = 0; x <= e; x++) {
            for (int z = 0; z <= e; z++) {
                int wx = x0 + x, wz = z0 + z;
                boolean wall = x == 0 || x == e || z == 0 || z == e;
                set(level, box, wx, y0 - 1, wz, z <= 9 ? FLOOR : CON);          // lobby side gets lab floor
                // Lamps go where local X and Z are both 2 modulo 6, i.e. at 2, 8, 14, 20 and 26,
                // giving a 5 x 5 grid of 25.
                boolean hole = !wall && x % 6 == 2 && z % 6 == 2;
                set(level, box, wx, y0 + HEIGHT, wz, hole ? LAMP : CON);
                for (int y = y0; y < y0 + HEIGHT; y++) {
                    set(level, box, wx, y, wz, wall ? CON : AIR);
                }
            }
        }
        // Z 13, 19 and 25 match the pit's two ends and its centre row; each lantern replaces shell
        // concrete laid above.
        for (int z : new int[]{13, 19, 25}) {                                   // sea lanterns in the chamber side walls
            set(level, box, x0, y0 + 4, z0 + z, Blocks.SEA_LANTERN.defaultBlockState());
            set(level, box, x0 + e, y0 + 4, z0 + z, Blocks.SEA_LANTERN.defaultBlockState());
        }
        for (int x = 1; x <= 8; x++) {                                          // lobby: lab walls and ceiling
            for (int z = 1; z <= 8; z++) {
                boolean wall = x == 8 || z == 8;
                // The 3 x 3 corner over local X/Z 1-3 stays open in the y0 + 6 ceiling so the
                // ladder at (1, 2) meets the shaft above.
                boolean shaftHole = x <= 3 && z <= 3;
                // Only the X 8 and Z 8 sides get lab walls; the other two lobby sides are the
                // shell's concrete, and the lower wall variant goes on the floor row.
                for (int y = y0; y <= y0 + 5; y++) if (wall) set(level, box, x0 + x, y, z0 + z,
                        y == y0 ? WALL_LO : WALL);
                set(level, box, x0 + x, y0 + 6, z0 + z, shaftHole ? AIR
                        : (x == 5 && z == 5) ? LAMP : CEIL);
            }
        }
        // Facing EAST puts the ladder against the shell wall at local X 0; it runs through y0 + 6
        // so it continues into the ceiling hole.
        for (int y = y0; y <= y0 + 6; y++) {                                    // ladder to the surface
            set(level, box, x0 + 1, y, z0 + 2, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.EAST));
        }
        // The lobby door sits in the X 8 lab wall; the readers at X 7 and X 9 and the keycardLoot
        // chest beside them use the same 3.
        door(level, box, new BlockPos(x0 + 8, y0, z0 + 4), Direction.EAST, false, 3);
        reader(level, box, x0 + 7, y0 + 1, z0 + 6, Direction.WEST, 3);
        reader(level, box, x0 + 9, y0 + 1, z0 + 2, Direction.EAST, 3);
        container(level, box, x0 + 6, y0, z0 + 1, keycardLoot(3), rng);
        container(level, box, x0 + 7, y0, z0 + 1, SUPPLIES, rng);
        set(level, box, x0 + 4, y0, z0 + 7, SLAB);
        set(level, box, x0 + 4, y0 + 1, z0 + 7, TERM.setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
        armorStand(level, box, x0 + 7, y0, z0 + 7, 225f,
                new ItemStack(ModItems.HAZMAT_HELMET.get()), new ItemStack(ModItems.HAZMAT_SUIT.get()),
                new ItemStack(ModItems.HAZMAT_PANTS.get()), new ItemStack(ModItems.HAZMAT_BOOTS.get()));

        // --- glass partition at local Z 9 with the containment door and warning plaques ---
        for (int x = 1; x < e; x++) {
            // Glass fills the lower five rows, y0 to y0 + 4, and concrete the rest up to the
            // ceiling, across X 1-27 so the shell walls at 0 and 28 are kept.
            for (int y = y0; y < y0 + HEIGHT; y++) {
                set(level, box, x0 + x, y, z0 + 9, y <= y0 + 4 ? GLASS : CON);
            }
        }
        for (int y = y0; y <= y0 + 3; y++) {                                    // warning frames flanking the containment door
            set(level, box, x0 + 16, y, z0 + 9, HAZ);
            set(level, box, x0 + 20, y, z0 + 9, HAZ);
        }
        // This lintel at y0 + 3 caps the two hazard columns, framing X 17-19 from y0 to y0 + 2,
        // where the door goes at X 18.
        for (int x = 16; x <= 20; x++) set(level, box, x0 + x, y0 + 3, z0 + 9, HAZ);
        // Facing SOUTH into the chamber; the readers either side of the partition at Z 8 and Z 10
        // and the keycardLoot(5) chest in the control room use the same 5.
        door(level, box, new BlockPos(x0 + 18, y0, z0 + 9), Direction.SOUTH, false, 5);
        reader(level, box, x0 + 16, y0 + 1, z0 + 8, Direction.NORTH, 5);
        reader(level, box, x0 + 16, y0 + 1, z0 + 10, Direction.SOUTH, 5);
        plaque(level, box, x0 + 20, y0 + 1, z0 + 8, Direction.NORTH, ContainmentPlaqueBlock.Subject.SCP682);
        sign(level, box, x0 + 20, y0 + 2, z0 + 8, Direction.NORTH,
                "sign.telnevio.warning", "sign.telnevio.acid", "sign.telnevio.keter", "");

        // --- control room: desks, terminals, chairs and server racks ---
        for (int x = 10; x <= e - 2; x++) {
            if (x >= 16 && x <= 20) continue;                                   // keep the door area clear
            set(level, box, x0 + x, y0, z0 + 7, SLAB);
            // Each kept X gets a desk slab at Z 7; even X adds a terminal on it and a chair at Z
            // 6, and X not divisible by 3 adds a two-high rack at Z 1. E.g. X 10 gets all three, X
            // 11 only a rack, X 15 just the slab.
            if (x % 2 == 0) set(level, box, x0 + x, y0 + 1, z0 + 7, TERM.setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
            if (x % 3 != 0) {
                set(level, box, x0 + x, y0, z0 + 1, RACK.setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH));
                set(level, box, x0 + x, y0 + 1, z0 + 1, RACK.setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH));
            }
            if (x % 2 == 0) set(level, box, x0 + x, y0, z0 + 6, Blocks.DARK_OAK_STAIRS.defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH));
        }
        container(level, box, x0 + 26, y0, z0 + 3, VAULT, rng);
        container(level, box, x0 + 26, y0, z0 + 4, ARMORY, rng);
        container(level, box, x0 + 25, y0, z0 + 3, MEDICAL, rng);
        container(level, box, x0 + 10, y0, z0 + 3, keycardLoot(5), rng);
        armorStand(level, box, x0 + 24, y0, z0 + 3, 200f,
                new ItemStack(ModItems.MTF_HELMET.get()), new ItemStack(ModItems.MTF_VEST.get()),
                new ItemStack(ModItems.MTF_PANTS.get()), new ItemStack(ModItems.MTF_BOOTS.get()));
        // Each splatter lands on the floor row at X 10-25 and Z 4-5, between the racks at Z 1 and
        // the chairs at Z 6; two draws can hit the same block.
        for (int i = 0; i < 4; i++) {                                           // blood in the control room
            set(level, box, x0 + 10 + rng.nextInt(16), y0, z0 + 4 + rng.nextInt(2),
                    ModBlocks.BLOOD_SPLATTER.get().defaultBlockState());
        }

        // --- acid pit (local X 4-24, Z 13-25): concrete rim topped with iron bars, chains from the ceiling ---
        int px0 = x0 + 4, px1 = x0 + 24, pz0 = z0 + 13, pz1 = z0 + 25;
        // The loop runs one block wider than the pit on every side, X 3-25 and Z 12-26, so that
        // outer ring becomes the rim.
        for (int x = px0 - 1; x <= px1 + 1; x++) {
            for (int z = pz0 - 1; z <= pz1 + 1; z++) {
                boolean rim = x == px0 - 1 || x == px1 + 1 || z == pz0 - 1 || z == pz1 + 1;
                if (rim) {
                    // Rim columns are concrete from y0 - 3 up to the floor row, with iron bars on
                    // top at y0.
                    for (int y = y0 - 3; y <= y0 - 1; y++) set(level, box, x, y, z, CON);
                    set(level, box, x, y0, z, Blocks.IRON_BARS.defaultBlockState());
                } else {
                    set(level, box, x, y0 - 3, z, CON);
                    // The upper acid layer at y0 - 1 replaces the chamber floor, so the acid is
                    // flush with it above a concrete bottom at y0 - 3.
                    for (int y = y0 - 2; y <= y0 - 1; y++) set(level, box, x, y, z, ACID);
                }
            }
        }
        // Two chains in row Z 19 hang from just under the ceiling down to y0 + 5, one either side
        // of the spawn column at X 14.
        for (int px : new int[]{10, 18}) {
            for (int y = y0 + 5; y < y0 + HEIGHT; y++) {
                set(level, box, x0 + px, y, z0 + 19, Compat.chain().defaultBlockState());
            }
        }

        // --- blood and corrosion along the chamber walls ---
        for (int i = 0; i < 6; i++) {
            // Sides 0 and 1 are the chamber's north row Z 11 and south row Z 27 with a random X
            // 2-26; sides 2 and 3 are columns X 2 and X 26 with a random Z 11-26. None of these
            // touch the pit rim at X 3/25, Z 12/26.
            int side = rng.nextInt(4);
            int wx = side < 2 ? x0 + 2 + rng.nextInt(SIZE - 4) : (side == 2 ? x0 + 2 : x0 + e - 2);
            int wz = side == 0 ? z0 + 11 : side == 1 ? z0 + e - 1 : z0 + 11 + rng.nextInt(16);
            set(level, box, wx, y0, wz, rng.nextBoolean()
                    ? ModBlocks.BLOOD_SPLATTER.get().defaultBlockState()
                    : ModBlocks.CORROSION.get().defaultBlockState());
        }

        // 682 goes in after the structure blocks are laid.
        BlockPos p = pit();
        // Yaw 180, and the callback runs on the new entity so it starts dormant with its home set
        // to the pit position.
        spawn(level, box, ModEntities.SCP682.get(), p.getX() + 0.5, p.getY(), p.getZ() + 0.5, 180f,
                y -> { y.makeDormant(); y.setHome(p); });
    }
}

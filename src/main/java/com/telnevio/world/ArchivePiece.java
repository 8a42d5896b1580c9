/*
 * Builds a ruined facility wing inside a generated structure. The superclass supplies the origin,
 * the palette and the placement helpers, and this class overrides palette() and furnish() to fill
 * in the rooms. furnish works through the wing in a fixed order: an entrance hall with rubble,
 * offices, case storage, an observation lab, two cells and a final breached cell, placing blocks,
 * loot barrels, memos, plaques and entities. Two private helpers add random floor debris and
 * ceiling cobwebs. Every random choice comes from one RandomSource, so adding or reordering draws
 * changes every later choice.
 */
package com.telnevio.world;

import com.telnevio.block.ContainmentPlaqueBlock;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Foundation archive wing, ending in the SCP-1471 cell. */
public class ArchivePiece extends FacilityPiece {

    /**
     * Creates a fresh piece at a position with a seed; the tag constructor below rebuilds a saved
     * piece, and both pass the same registered piece type.
     */
    public ArchivePiece(int x, int y, int z, long seed) {
        super(ModStructures.ARCHIVE_PIECE.get(), x, y, z, seed);
    }

    public ArchivePiece(CompoundTag tag) {
        super(ModStructures.ARCHIVE_PIECE.get(), tag);
    }

    @Override
    protected Palette palette() {
        return Palette.lab(0.35f, 0.6f);
    }

    /** Drops random debris onto empty floor spots inside the given area. */
    private void wreck(WorldGenLevel level, BoundingBox box, RandomSource random,
                        int x1, int z1, int x2, int z2, int count) {
        // Picks count random spots in the piece-relative rectangle x1..x2, z1..z2, both ends
        // inclusive, on the y0 layer only; each spot gets either a stair turned one of four ways
        // or one of the four mess blocks.
        Direction[] dirs = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};
        BlockState[] mess = {Blocks.COBWEB.defaultBlockState(), Blocks.GRAVEL.defaultBlockState(),
                Blocks.COBBLESTONE_SLAB.defaultBlockState(),
                ModBlocks.BLOOD_SPLATTER.get().defaultBlockState()};
        for (int i = 0; i < count; i++) {
            // With x1 = 2 and x2 = 7, nextInt(6) yields 0 to 5, so dx lands in 2 to 7.
            int dx = x1 + random.nextInt(x2 - x1 + 1);
            int dz = z1 + random.nextInt(z2 - z1 + 1);
            // kind runs from 0 to 5: 0 and 1 give a stair, a one-in-three chance, and 2 to 5 index
            // mess, so each of those four blocks has a one-in-six chance.
            int kind = random.nextInt(6);
            BlockState b = kind < 2
                    ? facing(Blocks.DARK_OAK_STAIRS, dirs[random.nextInt(4)])
                    : mess[kind - 2];
            // Relative offsets become world positions through the inherited x0, y0 and z0, because
            // this helper writes to the level directly instead of going through put.
            BlockPos p = new BlockPos(x0 + dx, y0, z0 + dz);
            // Writes only inside the box being generated and only onto air, so debris never
            // replaces rubble or furniture placed earlier; UPDATE_CLIENTS alone sends the change
            // to clients without neighbour updates.
            if (box.isInside(p) && level.getBlockState(p).isAir()) level.setBlock(p, b, Block.UPDATE_CLIENTS);
        }
    }

    /** Hangs cobwebs from the ceiling of the given room. */
    private void cobwebs(WorldGenLevel level, BoundingBox box, RandomSource random, int room, int count) {
        // Each ROOMS row is read as min x, min z, max x, max z, inclusive; every web goes in at
        // height 5 in a random column, and a column picked twice is simply set again.
        int[] r = ROOMS[room];
        for (int i = 0; i < count; i++) {
            int dx = r[0] + random.nextInt(r[2] - r[0] + 1);
            int dz = r[1] + random.nextInt(r[3] - r[1] + 1);
            put(level, box, dx, 5, dz, Blocks.COBWEB.defaultBlockState());
        }
    }

    @Override
    protected void furnish(WorldGenLevel level, BoundingBox box, RandomSource random) {
        breachedDoorway(level, box, random, 0);

        // Rubble barricade blocking the entrance hall.
        for (int dx = 5; dx <= 7; dx++) {
            for (int dz = 1; dz <= 4; dz++) {
                int pile = 1 + (7 - dx) / 2 + random.nextInt(2);
                for (int y = 0; y < pile; y++) {
                    put(level, box, dx, y, dz,
                            random.nextBoolean() ? Blocks.GRAVEL.defaultBlockState()
                                    : Blocks.COBBLESTONE.defaultBlockState());
                }
            }
        }
        // Runs after the barricade, so its air check leaves the rubble heaps untouched.
        wreck(level, box, random, 2, 5, 7, 10, 5);
        cobwebs(level, box, random, 0, 4);

        label(level, box, 4, 3, 11, Direction.NORTH, "sign.telnevio.foundation",
                "sign.telnevio.archive", "", "sign.telnevio.restricted");

        // ── B1: research offices ──
        roomDoor(level, box, 1, true, 0);
        desk(level, box, 10, 3, Direction.SOUTH, true);
        desk(level, box, 14, 3, Direction.SOUTH, false);
        desk(level, box, 16, 8, Direction.WEST, true);

        // Library stacks: a bookshelf aisle through the room.
        for (int dz = 6; dz <= 10; dz++) {
            put(level, box, 9, 0, dz, Blocks.BOOKSHELF.defaultBlockState());
            // The upper layer keeps shelves only at even dz (6, 8 and 10) and leaves air gaps at 7
            // and 9.
            put(level, box, 9, 1, dz, dz % 2 == 0
                    ? Blocks.BOOKSHELF.defaultBlockState() : Blocks.AIR.defaultBlockState());
        }
        put(level, box, 12, 0, 7, Blocks.LECTERN.defaultBlockState());
        memo(level, box, 12, 2, 1, Direction.SOUTH, "memo_final");
        memo(level, box, 17, 2, 4, Direction.WEST, "memo_1471");

        wreck(level, box, random, 10, 4, 16, 10, 7);
        cobwebs(level, box, random, 1, 5);
        barrel(level, box, 17, 1, SUPPLIES, random);
        // Rolls of 0 to 59 out of 100 pass, so a researcher appears three times in five; the
        // class-D in the observation lab is placed without a roll.
        if (random.nextInt(100) < 60) {
            staff(level, box, random, ModEntities.RESEARCHER.get(), 13, 9, 3);
        }

        // ── B2: archived case storage ──
        roomDoor(level, box, 2, true, 1);
        // Three shelf rows at x 20, 23 and 26, each running z 2 to 9 with a walkway gap at z 6,
        // three blocks high; each block has a one-in-eight chance of being air, and each row ends
        // in a memo at z 10.
        for (int dx = 20; dx <= 26; dx += 3) {
            for (int dz = 2; dz <= 9; dz++) {
                if (dz == 6) continue;
                for (int y = 0; y < 3; y++) {
                    put(level, box, dx, y, dz, random.nextInt(8) == 0
                            ? Blocks.AIR.defaultBlockState() : Blocks.BOOKSHELF.defaultBlockState());
                }
            }
            memo(level, box, dx, 1, 10, Direction.SOUTH, "memo_files");
        }
        barrel(level, box, 19, 1, keycardLoot(2), random);
        barrel(level, box, 27, 1, SUPPLIES, random);
        barrel(level, box, 27, 9, keycardLoot(3), random);
        put(level, box, 19, 0, 10, Blocks.LECTERN.defaultBlockState());
        cobwebs(level, box, random, 2, 6);

        // ── B3: containment observation lab (SCP-294, -1162) ──
        roomDoor(level, box, 3, false, 3);
        put(level, box, 31, 0, 2, facing(ModBlocks.SCP294.get(), Direction.SOUTH));
        put(level, box, 35, 0, 1, facing(ModBlocks.SCP1162.get(), Direction.SOUTH));
        put(level, box, 38, 0, 3, ModBlocks.SCP330.get().defaultBlockState());
        desk(level, box, 33, 8, Direction.NORTH, true);
        desk(level, box, 36, 8, Direction.NORTH, true);
        memo(level, box, 39, 2, 6, Direction.WEST, "memo_294");
        barrel(level, box, 39, 10, keycardLoot(3), random);
        staff(level, box, random, ModEntities.CLASS_D.get(), 31, 6, 0);
        cobwebs(level, box, random, 3, 4);

        // ── B4: SCP-529 cell ──
        wreck(level, box, random, 2, 13, 38, 17, 12);
        memo(level, box, 9, 2, 17, Direction.NORTH, "memo_529");
        roomDoor(level, box, 4, false, 1);
        cellPlaque(level, box, 4, ContainmentPlaqueBlock.Subject.SCP529);
        for (int dx = 3; dx <= 10; dx++) {
            for (int dz = 21; dz <= 27; dz++) {
                // Addition binds tighter than &, so the test is the parity of dx + dz and the
                // carpet alternates in a checkerboard; dx 3 and dz 21 sum to 24, which is even,
                // giving orange.
                put(level, box, dx, 0, dz, (dx + dz & 1) == 0
                        ? Blocks.CARPET.pick(DyeColor.ORANGE).defaultBlockState()
                        : Blocks.CARPET.pick(DyeColor.BROWN).defaultBlockState());
            }
        }
        bed(level, box, Blocks.BED.pick(DyeColor.ORANGE), 2, 28, Direction.WEST);
        barrel(level, box, 12, 29, SUPPLIES, random);
        memo(level, box, 12, 2, 24, Direction.WEST, "memo_fish");
        // The trailing lambda leaves the spawned entity unchanged.
        subject(level, box, ModEntities.SCP529.get(), 4, 0, 0, 90f, m -> { });

        roomDoor(level, box, 5, false, 3);
        // SCP-914, SCP-261 and SCP-1609, each with its plaque.
        put(level, box, 16, 0, 27, facing(ModBlocks.SCP914.get(), Direction.NORTH));
        // Each plaque sits one layer up on z 29; the SCP-261 and SCP-1609 plaques are one column
        // east of their blocks.
        plaqueAt(level, box, 16, 1, 29, Direction.NORTH, ContainmentPlaqueBlock.Subject.SCP914);
        put(level, box, 20, 0, 29, facing(ModBlocks.SCP261.get(), Direction.NORTH));
        plaqueAt(level, box, 21, 1, 29, Direction.NORTH, ContainmentPlaqueBlock.Subject.SCP261);
        put(level, box, 24, 0, 26, facing(ModBlocks.SCP1609.get(), Direction.NORTH));
        plaqueAt(level, box, 25, 1, 29, Direction.NORTH, ContainmentPlaqueBlock.Subject.SCP1609);
        barrel(level, box, 14, 20, keycardLoot(4), random);
        barrel(level, box, 26, 20, MEDICAL, random);
        cobwebs(level, box, random, 5, 5);

        // Room 6 gets its lining first, then the breached doorway and its plaque.
        telekillLining(level, box, 6);
        breachedDoorway(level, box, random, 6);
        cellPlaque(level, box, 6, ContainmentPlaqueBlock.Subject.SCP1471);
        // Debris goes down before the blood scatter over the same rectangle, x 28 to 39 and z 20
        // to 29.
        wreck(level, box, random, 28, 20, 39, 29, 10);
        scatter(level, box, random, 28, 20, 39, 29, 6,
                ModBlocks.BLOOD_SPLATTER.get().defaultBlockState());
        // SCP-1471 in its breached cell, SCP-966 loose in the room next to it.
        subject(level, box, ModEntities.SCP1471.get(), 6, 2, 3, 0f, m -> { });
        // SCP-966 is spawned through room 5 rather than the breached cell, with offsets 0 and -3.
        subject(level, box, ModEntities.SCP966.get(), 5, 0, -3, 0f, m -> { });
    }
}

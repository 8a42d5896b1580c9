/*
 * Furnishes one light-containment facility piece: a yellow-concrete front corridor with signs, a
 * memo and a guard, then rooms 0 to 6, each indexed into ROOMS and fitted with doors, cells,
 * tables, barrels, subjects and staff. One constructor builds a new piece from an origin and seed,
 * and the other reads a piece back from a saved tag. Both pass the registered piece type to
 * FacilityPiece. palette() supplies the lab palette, and furnish() lays out the contents, calling
 * dCells for the two rows of Class-D cells. Random draws come from the RandomSource given to
 * furnish in call order, so reordering calls changes which values each placement receives.
 */
package com.telnevio.world;

import com.telnevio.block.ContainmentPlaqueBlock;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModStructures;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Light Containment Zone.
 *
 * Rooms: 0 Intake, 1 and 2 Class-D cells, 3 canteen, 4 SCP-999 cell,
 * 5 SCP-131 cell, 6 testing room.
 */
public class LightContainmentPiece extends FacilityPiece {

    public LightContainmentPiece(int x0, int y0, int z0, long seed) {
        super(ModStructures.LIGHT_CONTAINMENT_PIECE.get(), x0, y0, z0, seed);
    }

    public LightContainmentPiece(CompoundTag tag) {
        super(ModStructures.LIGHT_CONTAINMENT_PIECE.get(), tag);
    }

    @Override
    protected Palette palette() {
        return Palette.lab(0.06f, 0.12f);
    }

    /** A row of Class-D cells, three blocks wide, with bars at the front and a bed at the back. */
    private void dCells(WorldGenLevel level, BoundingBox box, RandomSource random,
                        int room, int backZ, int frontZ, Direction head) {
        // r[0] and r[2] bound the columns walked along x. The row repeats every three columns: a
        // lab-wall partition, then two columns fronted by bars.
        int[] r = ROOMS[room];
        BlockState bars = Blocks.IRON_BARS.defaultBlockState();
        for (int dx = r[0]; dx <= r[2]; dx++) {
            int rel = dx - r[0];
            // Traced from r[0] = 10: dx 10 gets bars, 11 gets bars and a bed, 12 bars, 13 a wall,
            // 14 bars and a bed, and so on. The first column is never a partition, so the row
            // starts open rather than walled.
            boolean partition = rel % 3 == 0 && dx != r[0];
            for (int y = 0; y < 3; y++) {
                if (partition) {
                    // Min and max let the partition span the cell depth whichever of backZ and
                    // frontZ is larger. Each partition is a solid wall three blocks high.
                    for (int dz = Math.min(backZ, frontZ); dz <= Math.max(backZ, frontZ); dz++)
                        put(level, box, dx, y, dz, ModBlocks.LAB_WALL.get().defaultBlockState());
                } else {
                    put(level, box, dx, y, frontZ, bars);
                }
            }
            if (!partition && rel % 3 == 1) {
                // Beds go in the first column after each partition. With head NORTH, getStepZ() is
                // -1, so the bed sits at backZ + 1, which is z 2 for the backZ of 1 used below.
                bed(level, box, Blocks.BED.pick(DyeColor.ORANGE), dx, backZ - head.getStepZ(), head);
                // Roughly one bed in three gets a cauldron in the next column at backZ. The draw
                // is made for every bed column, so the random sequence advances the same whether
                // or not a cauldron is placed.
                if (random.nextInt(3) == 0)
                    put(level, box, dx + 1, 0, backZ, Blocks.CAULDRON.defaultBlockState());
            }
        }
    }

    @Override
    protected void furnish(WorldGenLevel level, BoundingBox box, RandomSource random) {
        BlockState stripes = ModBlocks.HAZARD_STRIPES.get().defaultBlockState();

        // ── Front corridor ────────────────────────────────────
        for (int dx = 1; dx <= 39; dx++)
            put(level, box, dx, -1, 15, Blocks.CONCRETE.pick(DyeColor.YELLOW).defaultBlockState());
        label(level, box, 16, 2, 13, Direction.SOUTH,
            "sign.telnevio.site19", "sign.telnevio.light",
            "sign.telnevio.dclass", "");
        memo(level, box, 31, 2, 13, Direction.SOUTH, "memo_dclass");
        staff(level, box, random, ModEntities.GUARD.get(), 22, 15, 0);

        // Room 0 — Intake (entry)
        roomDoor(level, box, 0, true, 0);
        desk(level, box, 4, 8, Direction.WEST, true);
        rack(level, box, 7, 2, Direction.WEST, 2);
        barrel(level, box, 7, 5, keycardLoot(1), random);
        barrel(level, box, 1, 10, SUPPLIES, random);
        memo(level, box, 1, 2, 6, Direction.EAST, "memo_intake");
        staff(level, box, random, ModEntities.RESEARCHER.get(), 3, 4, 2);

        // Rooms 1 and 2 — Class-D cells
        for (int room = 1; room <= 2; room++) {
            roomDoor(level, box, room, false, 1);
            stripesAtDoor(level, box, room);
            dCells(level, box, random, room, 1, 4, Direction.NORTH);
            int[] r = ROOMS[room];
            // Both Class-D staff stand at z 2 in bed columns: r[0] + 1 is the first cell and r[0]
            // + 4 the second.
            staff(level, box, random, ModEntities.CLASS_D.get(), r[0] + 1, 2, 0);
            staff(level, box, random, ModEntities.CLASS_D.get(), r[0] + 4, 2, 0);
            // The barrel sits at the room's far x edge, r[2], at z 10, well behind the bars at z
            // 4.
            barrel(level, box, r[2], 10, SUPPLIES, random);
        }

        // Room 3 — canteen (rows of tables and benches, smokers along the wall)
        staff(level, box, random, ModEntities.GUARD.get(), 13, 8, 0);
        roomDoor(level, box, 3, true, 0);
        // Two rows of tables for x 31..37: top-half spruce slabs at z 4 and z 8, each with a
        // north-facing stair bench on its south side at z 5 and z 9.
        for (int dx = 31; dx <= 37; dx++) {
            put(level, box, dx, 0, 4,
                Blocks.SPRUCE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP));
            put(level, box, dx, 0, 5, facing(Blocks.SPRUCE_STAIRS, Direction.NORTH));
            put(level, box, dx, 0, 8,
                Blocks.SPRUCE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP));
            put(level, box, dx, 0, 9, facing(Blocks.SPRUCE_STAIRS, Direction.NORTH));
        }
        for (int dz = 1; dz <= 3; dz++)
            put(level, box, 39, 0, dz, Blocks.SMOKER.defaultBlockState());
        barrel(level, box, 39, 5, SUPPLIES, random);
        barrel(level, box, 39, 6, MEDICAL, random);
        staff(level, box, random, ModEntities.CLASS_D.get(), 33, 6, 0);

        // Room 4 — SCP-999 cell (orange wool patches, a barrel of treats)
        roomDoor(level, box, 4, false, 1);
        window(level, box, 4, 1, 3);
        cellPlaque(level, box, 4, ContainmentPlaqueBlock.Subject.SCP999);
        // Orange wool patches at x 2, 5, 8 and 11 on the floor layer y -1, z 27.
        for (int dx = 2; dx <= 11; dx += 3)
            put(level, box, dx, -1, 27,
                Blocks.WOOL.pick(DyeColor.ORANGE).defaultBlockState());
        barrel(level, box, 1, 29, loot("chests/scp999_treats"), random);
        subject(level, box, ModEntities.SCP999.get(), 4, 0, 2, 0, m -> { });

        // Room 5 — SCP-131 cell (two subjects)
        roomDoor(level, box, 5, false, 2);
        window(level, box, 5, 1, 3);
        cellPlaque(level, box, 5, ContainmentPlaqueBlock.Subject.SCP131);
        desk(level, box, 25, 28, Direction.WEST, true);
        subject(level, box, ModEntities.SCP131.get(), 5, -2, 2, 0, m -> { });
        subject(level, box, ModEntities.SCP131.get(), 5, 2, 2, 0, m -> { });

        // Room 6 — testing room (telekill-lined, striped test floor)
        telekillLining(level, box, 6);
        window(level, box, 6, 1, 3);
        roomDoor(level, box, 6, false, 3);
        stripesAtDoor(level, box, 6);
        // A striped 4 by 4 test floor, x 32..35 by z 23..26, on the floor layer y -1.
        for (int dx = 32; dx <= 35; dx++)
            for (int dz = 23; dz <= 26; dz++)
                put(level, box, dx, -1, dz, stripes);
        desk(level, box, 38, 20, Direction.WEST, true);
        memo(level, box, 28, 2, 24, Direction.EAST, "memo_test");
        barrel(level, box, 39, 29, keycardLoot(3), random);
        staff(level, box, random, ModEntities.CLASS_D.get(), 33, 24, 0);
        staff(level, box, random, ModEntities.RESEARCHER.get(), 37, 21, 3);
    }
}

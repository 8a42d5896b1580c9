/*
 * Furnishes the medical wing on the room layout FacilityPiece supplies, reaching rooms through
 * ROOMS. palette() picks a lab palette, and furnish() works through the corridor, the two wards,
 * the lab, the autopsy room, the holding pens, the office and finally SCP-049's cell. The
 * randomised helpers here (scatter, barrel, staff, breachedDoorway) all receive the same rng, so
 * reordering their calls can change which random values each one gets.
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * The medical wing: two wards of beds with SCP-049-2 patients, a lab, an
 * autopsy room, holding pens, an office, and SCP-049's breached cell.
 */
public class MedicalWingPiece extends FacilityPiece {

    public MedicalWingPiece(int x0, int y0, int z0, long seed) {
        super(ModStructures.MEDICAL_WING_PIECE.get(), x0, y0, z0, seed);
    }

    public MedicalWingPiece(CompoundTag tag) {
        super(ModStructures.MEDICAL_WING_PIECE.get(), tag);
    }

    @Override
    protected Palette palette() {
        return Palette.lab(0.3f, 0.3f);
    }

    @Override
    protected void furnish(WorldGenLevel level, BoundingBox chunkBox, RandomSource rng) {
        BlockState blood = ModBlocks.BLOOD_SPLATTER.get().defaultBlockState();

        // The wards: rows of beds in rooms 0 and 1.
        label(level, chunkBox, 20, 2, 13, Direction.SOUTH, "sign.telnevio.medbay", "sign.telnevio.staff_only", "sign.telnevio.euclid", "");
        memo(level, chunkBox, 8, 2, 17, Direction.NORTH, "memo_049");
        // The four ints mark the corridor strip from x 2 to 38 and z 14 to 16. This is the same
        // corner-pair form the isolation wing uses to scatter blood inside a cell's walls.
        scatter(level, chunkBox, rng, 2, 14, 38, 16, 9, blood);
        for (int r = 0; r <= 1; r++) {
            int[] room = ROOMS[r];
            roomDoor(level, chunkBox, r, true, 1);
            // Columns start one block in from room[0] and step by 3 while x stays below room[2].
            // For a room spanning x 1 to 12 this gives x 2, 5, 8 and 11, and each column holds two
            // beds, at room[1] + 2 and room[1] + 7.
            for (int x = room[0] + 1; x < room[2]; x += 3) {
                bed(level, chunkBox, Blocks.BED.pick(DyeColor.WHITE), x, room[1] + 2, Direction.NORTH);
                bed(level, chunkBox, Blocks.BED.pick(DyeColor.WHITE), x, room[1] + 7, Direction.NORTH);
            }
            // The barrel goes on the far-corner values room[2] and room[3] themselves.
            barrel(level, chunkBox, room[2], room[3], MEDICAL, rng);
        }
        // One patient per ward. The first int matches each ward's ROOMS index (0 and 1), and the
        // two face opposite ways, 90 and 270.
        subject(level, chunkBox, ModEntities.SCP049_2.get(), 0, 0, 2, 90f, b -> {});
        subject(level, chunkBox, ModEntities.SCP049_2.get(), 1, 1, 2, 270f, b -> {});

        // Room 2: the lab, brewing stands along the north wall.
        roomDoor(level, chunkBox, 2, false, 2);
        for (int x = 20; x <= 26; x += 2) {
            put(level, chunkBox, x, 0, 2, Blocks.BREWING_STAND.defaultBlockState());
        }
        barrel(level, chunkBox, 19, 10, MEDICAL, rng);
        barrel(level, chunkBox, 27, 10, MEDICAL, rng);
        staff(level, chunkBox, rng, ModEntities.MEDIC.get(), 23, 7, 0);

        // Room 3: a bloodied autopsy slab and a desk.
        roomDoor(level, chunkBox, 3, false, 3);
        // White concrete at x 34 and 35 forms the slab, and the blood sits on top of its x 34 end.
        put(level, chunkBox, 34, 0, 6, Blocks.CONCRETE.pick(DyeColor.WHITE).defaultBlockState());
        put(level, chunkBox, 35, 0, 6, Blocks.CONCRETE.pick(DyeColor.WHITE).defaultBlockState());
        put(level, chunkBox, 34, 1, 6, blood);
        desk(level, chunkBox, 30, 2, Direction.SOUTH, false);
        memo(level, chunkBox, 29, 2, 9, Direction.EAST, "memo_049b");
        barrel(level, chunkBox, 39, 10, keycardLoot(3), rng);

        // Room 4: the holding pens, iron pillars along the west wall.
        roomDoor(level, chunkBox, 4, false, 2);
        // Stepping z from 20 to 28 by 2 gives five pillars, each three blocks tall from y 0 to 2.
        for (int z = 20; z <= 28; z += 2) {
            for (int y = 0; y <= 2; y++) put(level, chunkBox, 1, y, z, Blocks.IRON_BLOCK.defaultBlockState());
        }
        put(level, chunkBox, 6, 0, 24, Blocks.CONCRETE.pick(DyeColor.WHITE).defaultBlockState());
        subject(level, chunkBox, ModEntities.SCP049_2.get(), 4, 2, 2, 0f, b -> {});
        barrel(level, chunkBox, 12, 29, SUPPLIES, rng);

        // Room 5: an office with a bed.
        roomDoor(level, chunkBox, 5, false, 3);
        desk(level, chunkBox, 17, 22, Direction.SOUTH, true);
        bed(level, chunkBox, Blocks.BED.pick(DyeColor.LIGHT_BLUE), 24, 22, Direction.NORTH);
        barrel(level, chunkBox, 14, 29, keycardLoot(2), rng);

        // Room 6: SCP-049's cell, breached.
        breachedDoorway(level, chunkBox, rng, 6);
        cellPlaque(level, chunkBox, 6, ContainmentPlaqueBlock.Subject.SCP049);
        stripesAtDoor(level, chunkBox, 6);
        desk(level, chunkBox, 37, 27, Direction.NORTH, true);
        subject(level, chunkBox, ModEntities.SCP049.get(), 6, 0, 2, 180f, b -> {});
        barrel(level, chunkBox, 39, 29, MEDICAL, rng);
    }
}

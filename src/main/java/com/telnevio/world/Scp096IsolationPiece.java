/*
 * Furnishes the SCP-096 isolation wing on FacilityPiece's room layout. It dresses the corridor
 * first, then rooms 0 to 4 in index order, then both containment cells in one loop, then stripes
 * in the corridor floor, and last the SCP-096 subject in room 6. The randomised helpers share the
 * rng passed to furnish, so their order decides which values each one draws.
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
 * The SCP-096 isolation wing: observation, monitoring, tactical staging,
 * admissions, Class-D holding and two lined containment cells.
 */
public class Scp096IsolationPiece extends FacilityPiece {

    public Scp096IsolationPiece(int x0, int y0, int z0, long seed) {
        super(ModStructures.SCP096_ISOLATION_PIECE.get(), x0, y0, z0, seed);
    }

    public Scp096IsolationPiece(CompoundTag tag) {
        super(ModStructures.SCP096_ISOLATION_PIECE.get(), tag);
    }

    @Override
    protected Palette palette() {
        return Palette.lab(0.2f, 0.35f);
    }

    @Override
    protected void furnish(WorldGenLevel level, BoundingBox chunkBox, RandomSource rng) {
        BlockState stripes = ModBlocks.HAZARD_STRIPES.get().defaultBlockState();
        BlockState blood = ModBlocks.BLOOD_SPLATTER.get().defaultBlockState();

        // Corridor: warning sign, memo, blood and a guard on post.
        label(level, chunkBox, 20, 2, 13, Direction.SOUTH, "sign.telnevio.warning", "sign.telnevio.no_look", "sign.telnevio.keter", "");
        memo(level, chunkBox, 8, 2, 17, Direction.NORTH, "memo_096");
        scatter(level, chunkBox, rng, 2, 14, 38, 16, 5, blood);
        staff(level, chunkBox, rng, ModEntities.GUARD.get(), 22, 15, 0);

        // Observation: black wool along the west wall.
        roomDoor(level, chunkBox, 0, false, 2);
        // z 2, 4, 6, 8 and 10 gives five black wool blocks at x 1.
        for (int z = 2; z <= 10; z += 2) put(level, chunkBox, 1, 0, z, Blocks.WOOL.pick(DyeColor.BLACK).defaultBlockState());
        barrel(level, chunkBox, 7, 10, MEDICAL, rng);

        // Monitoring.
        roomDoor(level, chunkBox, 1, false, 3);
        desk(level, chunkBox, 11, 3, Direction.SOUTH, true);
        desk(level, chunkBox, 15, 3, Direction.SOUTH, true);
        put(level, chunkBox, 13, 0, 10, Blocks.CAULDRON.defaultBlockState());
        memo(level, chunkBox, 9, 2, 6, Direction.EAST, "memo_096b");
        barrel(level, chunkBox, 17, 10, keycardLoot(4), rng);
        staff(level, chunkBox, rng, ModEntities.RESEARCHER.get(), 13, 7, 4);

        // Tactical staging.
        roomDoor(level, chunkBox, 2, false, 3);
        barrel(level, chunkBox, 19, 10, ARMORY, rng);
        barrel(level, chunkBox, 27, 10, ARMORY, rng);
        bed(level, chunkBox, Blocks.BED.pick(DyeColor.GRAY), 21, 3, Direction.NORTH);
        bed(level, chunkBox, Blocks.BED.pick(DyeColor.GRAY), 25, 3, Direction.NORTH);
        staff(level, chunkBox, rng, ModEntities.MTF.get(), 23, 7, 0);

        // Admissions: a row of desks.
        roomDoor(level, chunkBox, 3, false, 4);
        // x runs 30, 32, 34, 36, 38. x % 4 == 2 holds for 30, 34 and 38, so the last desk argument
        // goes true, false, true, false, true.
        for (int x = 30; x <= 38; x += 2) {
            desk(level, chunkBox, x, 9, Direction.NORTH, x % 4 == 2);
        }
        barrel(level, chunkBox, 39, 1, SUPPLIES, rng);

        // Holding: Class-D quarters.
        roomDoor(level, chunkBox, 4, true, 1);
        bed(level, chunkBox, Blocks.BED.pick(DyeColor.ORANGE), 3, 22, Direction.NORTH);
        bed(level, chunkBox, Blocks.BED.pick(DyeColor.ORANGE), 7, 22, Direction.NORTH);
        staff(level, chunkBox, rng, ModEntities.CLASS_D.get(), 6, 26, 0);

        // The containment cells, rooms 5 and 6.
        for (int cell = 5; cell <= 6; cell++) {
            int[] room = ROOMS[cell];
            telekillLining(level, chunkBox, cell);
            roomDoor(level, chunkBox, cell, false, 5);
            stripesAtDoor(level, chunkBox, cell);
            scatter(level, chunkBox, rng, room[0] + 1, room[1] + 1, room[2] - 1, room[3] - 1, 4, blood);
        }
        // Both cells are lined, but only room 6, where SCP-096 is spawned, gets a plaque.
        cellPlaque(level, chunkBox, 6, ContainmentPlaqueBlock.Subject.SCP096);

        // Hazard stripes set into the corridor floor.
        for (int x = 15; x <= 38; x += 4) {
            put(level, chunkBox, x, -1, 17, stripes);
        }

        // SCP-096 itself, in room 6.
        subject(level, chunkBox, ModEntities.SCP096.get(), 6, 0, 3, 180f, b -> {});
    }
}

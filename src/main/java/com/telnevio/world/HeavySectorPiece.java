/*
 * Furnishes the heavy-containment level of the facility: the FacilityPiece base supplies the shell
 * built from palette(), and furnish then places blocks, loot barrels, signs and entities at
 * offsets inside the piece. Every helper call passes the generation BoundingBox together with
 * those offsets. Rooms are filled in a fixed order: the main corridor, junction rooms 0 to 3, then
 * cells 4 to 6, each with its lining, window, door, plaque and contained subject. The shared
 * RandomSource feeds blood scatter, loot rolls and staff spawns in that same order.
 */
package com.telnevio.world;

import com.telnevio.Compat;
import com.telnevio.block.ContainmentPlaqueBlock;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.ModStructures;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * HEAVY CONTAINMENT SECTOR. A hazard-striped main corridor, junction rooms
 * with guards, an armory and a research room, and three containment cells
 * holding SCP-173, SCP-939 and SCP-049.
 */
public class HeavySectorPiece extends FacilityPiece {

    /**
     * Creates a new piece anchored at x0, y0, z0 and passes the seed to the base class under the
     * registered heavy-sector piece type.
     */
    public HeavySectorPiece(int x0, int y0, int z0, long seed) {
        super(ModStructures.HEAVY_SECTOR_PIECE.get(), x0, y0, z0, seed);
    }

    /**
     * Restores a saved piece from its NBT tag under the same registered piece type as the other
     * constructor.
     */
    public HeavySectorPiece(CompoundTag tag) {
        super(ModStructures.HEAVY_SECTOR_PIECE.get(), tag);
    }

    /**
     * Lab palette with the fractions 0.03 and 0.05; the bunker uses 0.2 and 0.3 for the same two
     * Palette arguments.
     */
    @Override
    protected Palette palette() { return Palette.lab(0.03f, 0.05f); }

    /** Lit redstone lamp in the ceiling, powered by a redstone block above it. */
    private void alarm(WorldGenLevel level, BoundingBox box, int dx, int dz) {
        // The lamp is placed already LIT, and the redstone block placed directly above it keeps it
        // powered, so a later block update does not switch it off.
        put(level, box, dx, 6, dz, Blocks.REDSTONE_LAMP.defaultBlockState().setValue(RedstoneLampBlock.LIT, true));
        put(level, box, dx, 7, dz, Blocks.REDSTONE_BLOCK.defaultBlockState());
    }

    @Override
    protected void furnish(WorldGenLevel level, BoundingBox box, RandomSource random) {
        BlockState blood = ModBlocks.BLOOD_SPLATTER.get().defaultBlockState();
        BlockState stripes = ModBlocks.HAZARD_STRIPES.get().defaultBlockState();

        // ---------------- MAIN CORRIDOR (x 1..39) --------------------
        for (int dx = 1; dx <= 39; dx++) {
            // Stripes are set at y -1 under both corridor edges, z 13 and z 17, for every dx from
            // 1 to 39.
            put(level, box, dx, -1, 13, stripes);
            put(level, box, dx, -1, 17, stripes);
            // Only multiples of four get an alarm, so dx 4, 8, …, 36 gives nine lamps on the
            // centre line z 15.
            if (dx % 4 == 0) alarm(level, box, dx, 15);
        }
        label(level, box, 16, 2, 13, Direction.SOUTH,
                "sign.telnevio.warning", "sign.telnevio.heavy", "sign.telnevio.keter", "");
        memo(level, box, 31, 2, 13, Direction.SOUTH, "memo_173");
        staff(level, box, random, ModEntities.MTF.get(), 20, 15, 0);
        // blood along the corridor
        scatter(level, box, random, 2, 14, 38, 16, 3, blood);

        // ---------------- J1 JUNCTION (west) --------------------------
        roomDoor(level, box, 0, false, 2);
        desk(level, box, 6, 8, Direction.WEST, true);
        for (int dz = 5; dz <= 10; dz++) {
            // The bar line at x 7 covers dz 5 to 10 at y 0 and 1 but leaves dz 8 open, which is
            // the row of the desk placed at 6, 8.
            if (dz == 8) continue;                       // gap in the bars
            put(level, box, 7, 0, dz, Blocks.IRON_BARS.defaultBlockState());
            put(level, box, 7, 1, dz, Blocks.IRON_BARS.defaultBlockState());
        }
        // The keycardLoot argument rises through the sector: 2 here, 4 in J2, 5 in J3.
        barrel(level, box, 7, 1, keycardLoot(2), random);
        barrel(level, box, 6, 1, SUPPLIES, random);
        label(level, box, 4, 3, 11, Direction.NORTH,
                "sign.telnevio.foundation", "sign.telnevio.heavy",
                "sign.telnevio.lethal", "sign.telnevio.authorized");
        staff(level, box, random, ModEntities.GUARD.get(), 3, 9, 0);
        staff(level, box, random, ModEntities.GUARD.get(), 5, 6, 0);

        // ---------------- J2 JUNCTION -------------------------------
        roomDoor(level, box, 1, false, 3);
        for (int dx = 9; dx <= 17; dx++) {
            // Even dx gets iron blocks (10, 12, 14, 16) and odd dx gets bars (9, 11, 13, 15, 17),
            // giving an alternating counter.
            put(level, box, dx, 0, 1, dx % 2 == 0 ? Blocks.IRON_BLOCK.defaultBlockState()
                    : Blocks.IRON_BARS.defaultBlockState());
        }
        barrel(level, box, 10, 2, ARMORY, random);
        barrel(level, box, 12, 2, ARMORY, random);
        barrel(level, box, 14, 2, ARMORY, random);
        barrel(level, box, 17, 6, keycardLoot(4), random);
        for (int dz : new int[]{5, 8}) {
            // Unlike the other helpers, armorStand takes absolute coordinates built from x0, y0
            // and z0. Two stands face yaw 270 at dz 5 and 8.
            armorStand(level, box, x0 + 9, y0, z0 + dz, 270f,
                    new ItemStack(ModItems.MTF_HELMET.get()),
                    new ItemStack(ModItems.MTF_VEST.get()),
                    new ItemStack(ModItems.MTF_PANTS.get()),
                    new ItemStack(ModItems.MTF_BOOTS.get()));
        }

        // ---------------- J3 JUNCTION -------------------------------
        window(level, box, 2, 1, 4);
        roomDoor(level, box, 2, false, 4);
        for (int dx = 19; dx <= 27; dx++) {
            // Desks are skipped within one block of the room's door column; if doorX(2) were 23,
            // then dx 22 to 24 would stay free so the doorway is not blocked.
            if (Math.abs(dx - doorX(2)) > 1) desk(level, box, dx, 10, Direction.NORTH, dx % 2 == 0);
            // The last rack argument is 3 where dx is a multiple of three (21, 24, 27) and 2 on
            // the other columns.
            rack(level, box, dx, 1, Direction.SOUTH, dx % 3 == 0 ? 3 : 2);
        }
        alarm(level, box, 23, 6);
        barrel(level, box, 19, 4, keycardLoot(5), random);
        memo(level, box, 27, 2, 5, Direction.WEST, "memo_heavy");
        staff(level, box, random, ModEntities.RESEARCHER.get(), 22, 6, 4);

        // ---------------- J4 JUNCTION -------------------------------
        roomDoor(level, box, 3, false, 2);
        // Three rows at dx 31, 34 and 37 run from dz 3 to 7, with iron at y 0. At y 1 each row has
        // a redstone block in its middle (dz 5) and heavy pressure plates on the other four cells.
        for (int dx = 31; dx <= 37; dx += 3) {
            for (int dz = 3; dz <= 7; dz++) {
                put(level, box, dx, 0, dz, Blocks.IRON_BLOCK.defaultBlockState());
                put(level, box, dx, 1, dz, dz == 5 ? Blocks.REDSTONE_BLOCK.defaultBlockState()
                        : Blocks.HEAVY_WEIGHTED_PRESSURE_PLATE.defaultBlockState());
            }
            // hanging chains above each row
            for (int y = 2; y < 6; y++) put(level, box, dx, y, 5, Compat.chain().defaultBlockState());
        }
        for (int dx = 30; dx <= 38; dx += 4) {
            // Vents sit at y 6 along z 1 for dx 30, 34 and 38.
            put(level, box, dx, 6, 1, ModBlocks.VENT.get().defaultBlockState());
        }
        barrel(level, box, 39, 10, SUPPLIES, random);
        barrel(level, box, 29, 10, SUPPLIES, random);

        // ---------------- CELLS 4..6 --------------------------------
        ContainmentPlaqueBlock.Subject[] subjects = {ContainmentPlaqueBlock.Subject.SCP173,
                ContainmentPlaqueBlock.Subject.SCP939, ContainmentPlaqueBlock.Subject.SCP049};
        for (int room = 4; room <= 6; room++) {
            telekillLining(level, box, room);
            window(level, box, room, 1, 3);
            // The cell for room 5 gets door argument 5, while cells 4 and 6 get 4.
            roomDoor(level, box, room, false, room == 5 ? 5 : 4);
            // subjects is indexed by room - 4, so room 4 gets SCP173, room 5 gets SCP939 and room
            // 6 gets SCP049.
            cellPlaque(level, box, room, subjects[room - 4]);
            stripesAtDoor(level, box, room);
            int[] r = ROOMS[room];
            // ROOMS[room] is passed to scatter in the same order as the corridor call, with the
            // second bound raised by 2.
            scatter(level, box, random, r[0], r[1] + 2, r[2], r[3], 4, blood);
            // Each cell alarm sits on the door's column, four rows past the room's second bound.
            alarm(level, box, doorX(room), r[1] + 4);
        }
        // The subjects are spawned after all three cells are built; the empty lambda applies no
        // extra setup to the spawned mob.
        subject(level, box, ModEntities.SCP173.get(), 4, 0, 3, 0f, m -> { });
        subject(level, box, ModEntities.SCP939.get(), 5, 0, 3, 0f, m -> { });
        subject(level, box, ModEntities.SCP049.get(), 6, 0, 3, 0f, m -> { });

        bed(level, box, Blocks.BED.pick(DyeColor.WHITE), 37, 27, Direction.EAST);
        put(level, box, 39, 0, 25, Blocks.BREWING_STAND.defaultBlockState());
    }

}

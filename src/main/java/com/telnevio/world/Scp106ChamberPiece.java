/*
 * Furnishes the SCP-106 chamber piece: a striped, corrosion-flecked corridor with signs, a memo
 * and an MTF guard, support rooms 0 to 4, and the paired telekill-lined cells 5 and 6, each room
 * indexed into ROOMS. One constructor builds a new piece from an origin and seed, and the other
 * reads a piece back from a tag. Both pass the registered piece type to FacilityPiece. furnish()
 * places everything through helper calls in a fixed sequence, drawing from the one RandomSource it
 * is given. Reordering calls therefore changes which random values each scatter, barrel and staff
 * placement receives.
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
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * SCP-106 chamber: a corroded corridor with support rooms on one side and
 * the two telekill-lined containment cells holding SCP-106 on the other.
 */
public class Scp106ChamberPiece extends FacilityPiece {

    public Scp106ChamberPiece(int x0, int y0, int z0, long seed) {
        super(ModStructures.SCP106_CHAMBER_PIECE.get(), x0, y0, z0, seed);
    }

    public Scp106ChamberPiece(CompoundTag tag) {
        super(ModStructures.SCP106_CHAMBER_PIECE.get(), tag);
    }

    @Override
    protected Palette palette() {
        return Palette.lab(0.12f, 0.25f);
    }

    @Override
    protected void furnish(WorldGenLevel level, BoundingBox box, RandomSource random) {
        BlockState corrosion = ModBlocks.CORROSION.get().defaultBlockState();
        BlockState stripes = ModBlocks.HAZARD_STRIPES.get().defaultBlockState();

        // ── Entrance corridor ─────────────────────────────────
        for (int dx = 1; dx <= 39; dx++) {
            // Hazard stripes edge both sides of the corridor floor, at z 13 and z 17, for x 1 to
            // 39.
            put(level, box, dx, -1, 13, stripes);
            put(level, box, dx, -1, 17, stripes);
        }
        label(level, box, 16, 2, 13, Direction.SOUTH,
            "sign.telnevio.warning", "sign.telnevio.recontain",
            "sign.telnevio.keter", "");
        memo(level, box, 8, 2, 17, Direction.NORTH, "memo_106");
        scatter(level, box, random, 2, 14, 38, 16, 8, corrosion); // flaking
        staff(level, box, random, ModEntities.MTF.get(), 18, 15, 0);

        // Room 0 — cauldrons along the wall, vents overhead
        roomDoor(level, box, 0, false, 2);
        for (int dz = 2; dz <= 10; dz += 2) {
            put(level, box, 1, 0, dz, Blocks.CAULDRON.defaultBlockState());
            put(level, box, 4, 6, dz, ModBlocks.VENT.get().defaultBlockState());
        }
        barrel(level, box, 7, 10, MEDICAL, random);

        // Room 1 — MTF armory (armor stands in full MTF kit)
        roomDoor(level, box, 1, false, 3);
        // armorStand works in absolute world coordinates and checks them against the box itself,
        // so the origin is added to the room offsets here. dx 10, 13 and 16 give three stands at
        // z0 + 2.
        for (int dx = 10; dx <= 16; dx += 3)
            armorStand(level, box, x0 + dx, y0, z0 + 2, 0,
                new ItemStack(ModItems.MTF_HELMET.get()),
                new ItemStack(ModItems.MTF_VEST.get()),
                new ItemStack(ModItems.MTF_PANTS.get()),
                new ItemStack(ModItems.MTF_BOOTS.get()));
        barrel(level, box, 9, 10, ARMORY, random);
        barrel(level, box, 17, 10, ARMORY, random);
        staff(level, box, random, ModEntities.MTF.get(), 13, 7, 0);

        // Room 2 — observation room behind a telekill glass wall, with a lever
        roomDoor(level, box, 2, false, 4);
        // The glass wall fills x 28, z 2..10, from y 1 to 3, leaving y 0 untouched.
        for (int dz = 2; dz <= 10; dz++)
            for (int y = 1; y <= 3; y++)
                put(level, box, 28, y, dz, ModBlocks.TELEKILL_GLASS.get().defaultBlockState());
        desk(level, box, 26, 4, Direction.WEST, true);
        desk(level, box, 26, 8, Direction.WEST, true);
        // The lever sits at y 1 above a polished andesite block at y 0, beside the glass wall.
        put(level, box, 27, 1, 6,
            Blocks.LEVER.defaultBlockState().setValue(LeverBlock.FACING, Direction.WEST));
        put(level, box, 27, 0, 6, Blocks.POLISHED_ANDESITE.defaultBlockState());
        barrel(level, box, 19, 10, keycardLoot(5), random);
        memo(level, box, 19, 2, 5, Direction.EAST, "memo_femur");
        staff(level, box, random, ModEntities.RESEARCHER.get(), 23, 6, 4);

        // Room 3 — telekill-lined room: a bed under a piston hung on chains
        telekillLining(level, box, 3);
        roomDoor(level, box, 3, false, 4);
        bed(level, box, Blocks.BED.pick(DyeColor.WHITE), 34, 6, Direction.EAST);
        // Three chain links at y 3..5 hang above a downward-facing piston at y 2, all at x 35, z
        // 6, next to the bed at x 34.
        for (int y = 3; y < 6; y++)
            put(level, box, 35, y, 6, Compat.chain().defaultBlockState());
        put(level, box, 35, 2, 6,
            Blocks.PISTON.defaultBlockState().setValue(PistonBaseBlock.FACING, Direction.DOWN));
        put(level, box, 39, 2, 1, Blocks.NOTE_BLOCK.defaultBlockState());
        staff(level, box, random, ModEntities.CLASS_D.get(), 32, 8, 0);

        // Room 4 — pillars of iron and lightning rods over redstone blocks
        roomDoor(level, box, 4, false, 3);
        // Four pillars at x 2, 5, 8 and 11, z 24, each six blocks tall. Iron is on even y (0, 2,
        // 4) and lightning rods on odd y (1, 3, 5), and each pillar stands on a redstone block at
        // y -1.
        for (int dx = 2; dx <= 11; dx += 3) {
            for (int y = 0; y < 6; y++)
                put(level, box, dx, y, 24,
                    (y % 2 == 0 ? Blocks.IRON_BLOCK.defaultBlockState()
                        : Blocks.LIGHTNING_ROD.weathering().unaffected().defaultBlockState()));
            put(level, box, dx, -1, 24, Blocks.REDSTONE_BLOCK.defaultBlockState());
        }
        barrel(level, box, 1, 29, SUPPLIES, random);
        barrel(level, box, 12, 29, keycardLoot(3), random);

        // Rooms 5 and 6 — corroded, telekill-lined containment cells; SCP-106 in room 5
        for (int room = 5; room <= 6; room++) {
            telekillLining(level, box, room);
            window(level, box, room, 1, 3);
            int[] r = ROOMS[room];
            scatter(level, box, random, r[0], r[1], r[2], r[3], 10, corrosion);
        }
        // The doors come after the lining and corrosion, so where positions overlap the door is
        // written last.
        roomDoor(level, box, 5, false, 5);
        roomDoor(level, box, 6, false, 5);
        cellPlaque(level, box, 5, ContainmentPlaqueBlock.Subject.SCP106);
        stripesAtDoor(level, box, 5);
        stripesAtDoor(level, box, 6);
        subject(level, box, ModEntities.SCP106.get(), 5, 0, 3, 0, m -> { });
        barrel(level, box, 39, 29, MEDICAL, random);
    }
}

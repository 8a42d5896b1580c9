/*
 * Furnishes the bunker variant of the facility with a stone-brick palette: furnish places markers,
 * barrels, beds, bars and entities at offsets in a fixed room order. That order is corridor, guard
 * station, armory, command room, bunk room, then rooms 4 to 6, which hold loot, an SCP-966 cell
 * and Class-D quarters. The RandomSource is shared by the breached doorway, blood scatter, staff
 * and every loot roll, so adding or moving a random call shifts all later results.
 */
package com.telnevio.world;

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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * CHAOS INSURGENCY BUNKER. Stone-brick palette instead of concrete, green
 * wool markers, an armory, a command room, a bunk room, a loot room, an
 * SCP-966 cell and a Class-D holding room.
 */
public class InsurgencyBunkerPiece extends FacilityPiece {

    /**
     * Creates a new bunker piece anchored at x0, y0, z0, passing the seed to the base class under
     * the registered bunker piece type.
     */
    public InsurgencyBunkerPiece(int x0, int y0, int z0, long seed) {
        super(ModStructures.INSURGENCY_BUNKER_PIECE.get(), x0, y0, z0, seed);
    }

    /**
     * Restores a saved bunker piece from NBT under the same registered type.
     */
    public InsurgencyBunkerPiece(CompoundTag tag) {
        super(ModStructures.INSURGENCY_BUNKER_PIECE.get(), tag);
    }

    @Override
    protected Palette palette() {
        // Six stone-brick block states fill the Palette slots in order, followed by the two
        // fractions 0.2 and 0.3, far above the 0.03 and 0.05 of the lab palette.
        return new Palette(
                Blocks.STONE_BRICKS.defaultBlockState(),
                Blocks.CRACKED_STONE_BRICKS.defaultBlockState(),
                Blocks.MOSSY_STONE_BRICKS.defaultBlockState(),
                Blocks.STONE_BRICKS.defaultBlockState(),
                Blocks.CRACKED_STONE_BRICKS.defaultBlockState(),
                Blocks.SMOOTH_STONE.defaultBlockState(),
                0.2f, 0.3f);
    }

    @Override
    protected void furnish(WorldGenLevel level, BoundingBox box, RandomSource random) {
        BlockState blood = ModBlocks.BLOOD_SPLATTER.get().defaultBlockState();
        BlockState green = Blocks.WOOL.pick(DyeColor.GREEN).defaultBlockState();

        // ---------------- MAIN CORRIDOR ------------------------------
        for (int dx = 2; dx <= 38; dx += 6) {
            // Markers sit at dx 2, 8, 14, 20, 26, 32 and 38, which is seven on each wall at y 5.
            put(level, box, dx, 5, 13, green);      // green wool markers along both walls
            put(level, box, dx, 5, 17, green);
        }
        for (int dz = 14; dz <= 16; dz++) {
            // At x 10 the floor gets coarse dirt at dz 14 and 16 and air at dz 15, leaving a gap
            // on the corridor centre line.
            put(level, box, 10, 0, dz, dz == 15 ? Blocks.AIR.defaultBlockState()
                    : Blocks.COARSE_DIRT.defaultBlockState());
        }
        label(level, box, 16, 2, 13, Direction.SOUTH,
            "sign.telnevio.chaos", "sign.telnevio.no_foundation", "", "");
        memo(level, box, 31, 2, 17, Direction.NORTH, "memo_chaos");
        staff(level, box, random, ModEntities.CHAOS.get(), 12, 15, 0);
        staff(level, box, random, ModEntities.CHAOS.get(), 28, 15, 0);
        scatter(level, box, random, 2, 14, 38, 16, 3, blood);

        // ---------------- GUARD STATION ------------------------------
        breachedDoorway(level, box, random, 0);
        barrel(level, box, 1, 10, ARMORY, random);
        // This stand uses absolute coordinates and gets only the helmet and vest; the two empty
        // stacks leave its legs and feet bare.
        armorStand(level, box, x0 + 6, y0, z0 + 3, 90f,
                new ItemStack(ModItems.MTF_HELMET.get()),
                new ItemStack(ModItems.MTF_VEST.get()), ItemStack.EMPTY, ItemStack.EMPTY);
        staff(level, box, random, ModEntities.CHAOS.get(), 4, 8, 0);
        roomDoor(level, box, 1, false, 3);

        // ---------------- ARMORY -------------------------------------
        for (int dx = 9; dx <= 17; dx++) {
            put(level, box, dx, 0, 1, Blocks.IRON_BLOCK.defaultBlockState());
            put(level, box, dx, 1, 1, Blocks.IRON_BARS.defaultBlockState());
        }
        barrel(level, box, 10, 2, ARMORY, random);
        barrel(level, box, 13, 2, ARMORY, random);
        barrel(level, box, 16, 2, ARMORY, random);
        barrel(level, box, 17, 10, SUPPLIES, random);
        // Rooms 2 and 3 are the only rooms called with true and a last argument of 0.
        roomDoor(level, box, 2, true, 0);

        // ---------------- COMMAND ROOM -------------------------------
        for (int dx = 21; dx <= 25; dx++) {
            for (int dz = 5; dz <= 7; dz++) {
                // The cartography tables form a 5 by 3 block, dx 21 to 25 and dz 5 to 7, fifteen
                // tables in all.
                put(level, box, dx, 0, dz, Blocks.CARTOGRAPHY_TABLE.defaultBlockState());
            }
        }
        for (int dx = 19; dx <= 27; dx += 2) {
            rack(level, box, dx, 1, Direction.SOUTH, 2);
        }
        barrel(level, box, 27, 10, keycardLoot(4), random);
        memo(level, box, 19, 2, 9, Direction.EAST, "memo_raid");
        staff(level, box, random, ModEntities.CHAOS.get(), 23, 9, 0);
        roomDoor(level, box, 3, true, 0);

        // ---------------- BUNK ROOM ----------------------------------
        for (int dx = 30; dx <= 38; dx += 2) {
            // Five dx columns (30 to 38, step 2) each get one bed at z 2 facing north and one at z
            // 10 facing south.
            bed(level, box, Blocks.BED.pick(DyeColor.GREEN), dx, 2, Direction.NORTH);
            bed(level, box, Blocks.BED.pick(DyeColor.GREEN), dx, 10, Direction.SOUTH);
        }
        barrel(level, box, 39, 6, MEDICAL, random);
        put(level, box, 29, 0, 6, Blocks.CAMPFIRE.defaultBlockState());

        // ---------------- LOOT ROOM (room 4) -------------------------
        telekillLining(level, box, 4);
        roomDoor(level, box, 4, false, 4);
        stripesAtDoor(level, box, 4);
        for (int dx = 2; dx <= 11; dx += 3) {
            // Barrels sit at dx 2, 5, 8 and 11. Each barrel draws its own keycardLoot argument of
            // 3, 4 or 5 from the shared random before the barrel itself is filled.
            barrel(level, box, dx, 29, keycardLoot(3 + random.nextInt(3)), random);
        }
        barrel(level, box, 1, 24, MEDICAL, random);
        memo(level, box, 1, 2, 22, Direction.EAST, "memo_loot");
        // SCP-966 cell (room 5)
        roomDoor(level, box, 5, false, 3);
        cellPlaque(level, box, 5, ContainmentPlaqueBlock.Subject.SCP966);
        for (int dx = 17; dx <= 23; dx++) {
            for (int dz = 22; dz <= 27; dz++) {
                // Only perimeter cells of the 7 by 6 area (dx 17 to 23, dz 22 to 27) pass the
                // test, so 22 columns get bars three blocks high.
                boolean edge = dx == 17 || dx == 23 || dz == 22 || dz == 27;
                if (!edge) continue;
                for (int y = 0; y < 3; y++) put(level, box, dx, y, dz, Blocks.IRON_BARS.defaultBlockState());
            }
        }
        // The SCP-966 subject is placed at offsets 0 and 0, while the heavy-sector subjects use 0
        // and 3.
        subject(level, box, ModEntities.SCP966.get(), 5, 0, 0, 0f, m -> { });
        staff(level, box, random, ModEntities.CHAOS.get(), 25, 20, 0);
        // Class-D barracks (room 6)
        roomDoor(level, box, 6, false, 2);
        window(level, box, 6, 1, 2);
        for (int dx = 29; dx <= 39; dx += 3) {
            // Hay blocks are laid at dx 29, 32, 35 and 38 along z 29.
            put(level, box, dx, 0, 29, Blocks.HAY_BLOCK.defaultBlockState());
        }
        staff(level, box, random, ModEntities.CLASS_D.get(), 31, 25, 0);
        staff(level, box, random, ModEntities.CLASS_D.get(), 36, 26, 0);
        barrel(level, box, 39, 20, SUPPLIES, random);
    }

}

/*
 * Builds a biological research wing on the shared facility base: palette() picks the materials and
 * furnish() walks the rooms in order. The rooms are an entrance with hazmat gear, a tank lab, a
 * medical ward and storage racks, then the SCP-457 cell, a breached tank lab and the SCP-1048
 * cell. Loot barrels, memos, labels and staff or subjects complete each room, while random rolls
 * decide which tanks and which staff appear.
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
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Biological research wing with the SCP-457 and SCP-1048 cells. */
public class BioSitePiece extends FacilityPiece {

    /**
     * Creates a fresh piece at a position with a seed; the tag constructor below rebuilds a saved
     * one with the same piece type.
     */
    public BioSitePiece(int x, int y, int z, long seed) {
        super(ModStructures.BIO_SITE_PIECE.get(), x, y, z, seed);
    }

    public BioSitePiece(CompoundTag tag) {
        super(ModStructures.BIO_SITE_PIECE.get(), tag);
    }

    @Override
    protected Palette palette() {
        return Palette.lab(0.08f, 0.15f);
    }

    @Override
    protected void furnish(WorldGenLevel level, BoundingBox box, RandomSource random) {
        // Block states reused below: blood in the ward, in the z 13 to 17 band and in the breached
        // lab, and cold for the entrance ceiling lights.
        BlockState blood = ModBlocks.BLOOD_SPLATTER.get().defaultBlockState();
        BlockState cold = Blocks.SEA_LANTERN.defaultBlockState();

        // ── B1: sterile corridor, hazmat lockers ──
        roomDoor(level, box, 0, true, 0);
        // Sea lanterns go at dz 5, 7 and 9, six layers above the floor level.
        for (int dz = 5; dz <= 9; dz += 2) put(level, box, 4, 6, dz, cold);
        for (int dx = 2; dx <= 6; dx++) {
            // The stripes go at y -1, one layer below the level the furniture stands on.
            put(level, box, dx, -1, 7, ModBlocks.HAZARD_STRIPES.get().defaultBlockState());
        }
        barrel(level, box, 7, 1, SUPPLIES, random);
        barrel(level, box, 7, 2, MEDICAL, random);
        // Unlike put, armorStand is given world coordinates, hence the explicit x0 and z0 offsets;
        // the first stand wears the full hazmat set, the second only the helmet and suit.
        armorStand(level, box, x0 + 7, y0, z0 + 5, 270f, new ItemStack(ModItems.HAZMAT_HELMET.get()),
                new ItemStack(ModItems.HAZMAT_SUIT.get()),
                new ItemStack(ModItems.HAZMAT_PANTS.get()),
                new ItemStack(ModItems.HAZMAT_BOOTS.get()));
        armorStand(level, box, x0 + 7, y0, z0 + 9, 270f, new ItemStack(ModItems.HAZMAT_HELMET.get()),
                new ItemStack(ModItems.HAZMAT_SUIT.get()), ItemStack.EMPTY, ItemStack.EMPTY);
        label(level, box, 4, 3, 11, Direction.NORTH, "sign.telnevio.foundation",
                "sign.telnevio.biosite", "", "sign.telnevio.restricted");

        // ── B2: tank lab ──
        roomDoor(level, box, 1, true, 2);
        tank(level, box, random, 11, 4, false);
        // The last argument is rolled per tank: false for the first, true one time in three for
        // the second and one time in two for the third.
        tank(level, box, random, 15, 4, random.nextInt(3) == 0);
        tank(level, box, random, 11, 8, random.nextInt(2) == 0);
        desk(level, box, 15, 8, Direction.WEST, true);
        // Chemistry corner.
        put(level, box, 16, 0, 8, Blocks.POLISHED_ANDESITE_SLAB.defaultBlockState()
                .setValue(SlabBlock.TYPE,
                        SlabType.TOP));
        // A top-half slab below makes a raised counter for the brewing stand at y 1.
        put(level, box, 16, 1, 8, Blocks.BREWING_STAND.defaultBlockState());
        put(level, box, 17, 0, 10, Blocks.CAULDRON.defaultBlockState());
        barrel(level, box, 9, 11, MEDICAL, random);
        memo(level, box, 17, 2, 6, Direction.WEST, "memo_tank");
        staff(level, box, random, ModEntities.RESEARCHER.get(), 13, 6, 3);

        // ── B3: medical ward ──
        roomDoor(level, box, 2, true, 1);
        // Beds at dx 20, 22, 24 and 26, each with a two-high white glass partition at dx + 1 on z
        // 1.
        for (int dx = 20; dx <= 26; dx += 2) {
            bed(level, box, Blocks.BED.pick(DyeColor.WHITE), dx, 2, Direction.NORTH);
            put(level, box, dx + 1, 0, 1, Blocks.STAINED_GLASS.pick(DyeColor.WHITE).defaultBlockState());
            put(level, box, dx + 1, 1, 1, Blocks.STAINED_GLASS.pick(DyeColor.WHITE).defaultBlockState());
        }
        put(level, box, 19, 0, 9, Blocks.BREWING_STAND.defaultBlockState());
        barrel(level, box, 27, 9, MEDICAL, random);
        barrel(level, box, 27, 10, MEDICAL, random);
        scatter(level, box, random, 20, 3, 26, 5, 3, blood);
        // The class-D appears half the time.
        if (random.nextInt(2) == 0) {
            staff(level, box, random, ModEntities.CLASS_D.get(), 23, 7, 1);
        }

        // ── B4: storage racks ──
        roomDoor(level, box, 3, false, 3);
        // Five rack pairs from x 30 to 38 in steps of 2, with rows at z 2 and z 6.
        for (int dx = 30; dx <= 38; dx += 2) {
            rack(level, box, dx, 2, Direction.SOUTH, 3);
            rack(level, box, dx, 6, Direction.SOUTH, 3);
        }
        desk(level, box, 36, 10, Direction.WEST, true);
        barrel(level, box, 39, 9, keycardLoot(3), random);
        barrel(level, box, 39, 10, SUPPLIES, random);
        // Blood covers x 2 to 38 and z 13 to 17, and corrosion then covers only the western part,
        // x 2 to 12.
        scatter(level, box, random, 2, 13, 38, 17, 9,
                blood);
        scatter(level, box, random, 2, 13, 12, 17, 4,
                ModBlocks.CORROSION.get().defaultBlockState());
        // The stand faces a random angle from 0 up to 360 degrees.
        armorStand(level, box, x0 + 21, y0, z0 + 16, random.nextFloat() * 360f,
                new ItemStack(ModItems.MTF_HELMET.get()), new ItemStack(ModItems.MTF_VEST.get()),
                ItemStack.EMPTY, ItemStack.EMPTY);
        label(level, box, 31, 2, 13, Direction.SOUTH, "sign.telnevio.warning",
                "sign.telnevio.breach", "", "");

        // ── B5: SCP-457 cell ──
        label(level, box, 9, 2, 17, Direction.NORTH, "sign.telnevio.warning",
                "sign.telnevio.restricted", "sign.telnevio.authorized", "");
        // Lining, window, door, plaque and stripes all target room 4 in turn.
        telekillLining(level, box, 4);
        window(level, box, 4, 1, 3);
        roomDoor(level, box, 4, false, 4);
        cellPlaque(level, box, 4, ContainmentPlaqueBlock.Subject.SCP457);
        stripesAtDoor(level, box, 4);
        scatter(level, box, random, 2, 20, 11, 28, 10,
                ModBlocks.CORROSION.get().defaultBlockState());
        memo(level, box, 10, 2, 17, Direction.NORTH, "memo_457");
        subject(level, box, ModEntities.SCP457.get(), 4, 0, 1, 0f, m -> { });

        // ── B6: breached tank lab ──
        breachedDoorway(level, box, random, 5);
        // Both tanks in the breached lab pass true without a roll.
        tank(level, box, random, 17, 24, true);
        tank(level, box, random, 23, 24, true);
        scatter(level, box, random, 15, 20, 25, 28, 8, blood);
        desk(level, box, 20, 28, Direction.NORTH, false);
        barrel(level, box, 26, 28, ARMORY, random);
        barrel(level, box, 14, 28, keycardLoot(4), random);
        staff(level, box, random, ModEntities.GUARD.get(), 20, 21, 0);

        // ── B7: SCP-1048 cell ──
        window(level, box, 6, 1, 3);
        roomDoor(level, box, 6, false, 3);
        cellPlaque(level, box, 6, ContainmentPlaqueBlock.Subject.SCP1048);
        for (int dx = 28; dx <= 39; dx++) {
            for (int dz = 20; dz <= 29; dz++) {
                // Same parity checkerboard: light blue where dx + dz is even and white where it is
                // odd; dx 28 and dz 20 give 48, so light blue.
                put(level, box, dx, 0, dz, (dx + dz & 1) == 0
                        ? Blocks.CARPET.pick(DyeColor.LIGHT_BLUE).defaultBlockState()
                        : Blocks.CARPET.pick(DyeColor.WHITE).defaultBlockState());
            }
        }
        // dx takes 29, 32, 35 and 38, giving four bookshelves topped with brown wool along z 29.
        for (int dx = 29; dx <= 38; dx += 3) {
            put(level, box, dx, 0, 29, Blocks.BOOKSHELF.defaultBlockState());
            put(level, box, dx, 1, 29, Blocks.WOOL.pick(DyeColor.BROWN).defaultBlockState());
        }
        bed(level, box, Blocks.BED.pick(DyeColor.LIGHT_BLUE), 38, 22, Direction.NORTH);
        subject(level, box, ModEntities.SCP1048.get(), 6, 0, 1, 180f, m -> { });
    }
}

/*
 * Builds the 29-by-31 wing east of a containment site: a shell split into a northern cafeteria, a
 * taller middle atrium with a second-floor deck, and a southern power hall. The structure supplies
 * the site origin and a wear value; wear is saved under "Wear" and used for the palette, the
 * random worn blocks and several furnishing choices. postProcess rebuilds its RandomSource from
 * the stored seed and then runs wingShell before furnish, which calls the three room builders in
 * turn. put takes offsets from the piece origin, while fill is given coordinates built from x0, y0
 * and z0.
 */
package com.telnevio.world;

import com.telnevio.Nbt;
import com.telnevio.block.LabLightBlock;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/**
 * The wing beside a containment site, with a cafeteria, an atrium and a
 * power hall.
 */
public class FacilityWingPiece extends FacilityPiece {

    /**
     * WING_X runs east along dx, WING_Z runs south along dz, and WING_HEIGHT is the atrium's
     * ceiling offset.
     */
    public static final int WING_X = 29;
    private static final int WING_Z = 31;
    public static final int WING_HEIGHT = 10;

    private final float wear;

    public FacilityWingPiece(int siteX0, int y0, int z0, float wear, long seed) {
        // The wing's origin is the site's last x column, so the wing's dx 0 column overlaps the
        // site's east edge. The box reaches down to y0-2 for the backing layer and up to
        // y0+WING_HEIGHT for the atrium roof.
        super(ModStructures.FACILITY_WING.get(), siteX0 + SIZE_X - 1, y0, z0,
                new BoundingBox(siteX0 + SIZE_X - 1, y0 - 2, z0,
                        siteX0 + SIZE_X - 1 + WING_X - 1, y0 + WING_HEIGHT,
                        z0 + WING_Z - 1), seed);
        this.wear = wear;
    }

    public FacilityWingPiece(CompoundTag tag) {
        super(ModStructures.FACILITY_WING.get(), tag);
        // The seed is restored by the superclass constructor; only wear is stored by this class.
        this.wear = Nbt.getFloat(tag, "Wear");
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context,
                                         CompoundTag tag) {
        super.addAdditionalSaveData(context, tag);
        tag.putFloat("Wear", wear);
    }

    @Override
    protected Palette palette() {
        // The second argument grows with wear: wear 0.15 gives 0.225 and wear 0.5 gives 0.4.
        return Palette.lab(wear, 0.15F + wear * 0.5F);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager manager,
                            ChunkGenerator generator, RandomSource chunkRandom,
                            BoundingBox area, ChunkPos chunk, BlockPos origin) {
        // A fresh random from the stored seed, rather than chunkRandom, gives the same sequence on
        // every chunk's call. No draw depends on the clipped area, so the pieces in neighbouring
        // chunks agree with each other.
        RandomSource random = RandomSource.create(seed);
        wingShell(level, area, random, palette());
        furnish(level, area, random);
    }

    /**
     * Ceiling height of a row: 10 over the atrium (between the walls at
     * dz 10 and 20), 6 elsewhere.
     */
    private static int roof(int dz) {
        // For example, dz 10 and dz 20, the atrium's own walls, get 10, while dz 9 and dz 21 get
        // 6.
        return dz >= 10 && dz <= 20 ? WING_HEIGHT : 6;
    }

    private void wingShell(WorldGenLevel level, BoundingBox area, RandomSource random,
                                  Palette p) {
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState backing = ModBlocks.TELEKILL_CONCRETE.get().defaultBlockState();
        BlockState light = ModBlocks.LAB_LIGHT.get().defaultBlockState()
                .setValue(LabLightBlock.LIT, true);

        for (int dx = 0; dx < WING_X; dx++) {
            for (int dz = 0; dz < WING_Z; dz++) {
                // dx 0 is left out of edge because that column borders the site; it gets its own
                // treatment below.
                boolean edge = dx == WING_X - 1 || dz == 0 || dz == WING_Z - 1;
                // The walls at dz 10 and dz 20 run the full width and split the wing into its
                // three rooms.
                boolean wall = edge || dx == 0 || dz == 10 || dz == 20;
                int roof = roof(dz);

                // No floor or backing at dx 0, since the site owns that column below ceiling
                // height.
                if (dx > 0) {
                    put(level, area, dx, -2, dz, backing);
                    put(level, area, dx, -1, dz,
                            random.nextFloat() < p.wear ? p.floorWorn : p.floor);
                }
                for (int y = 0; y < roof; y++) {
                    // Below y 6, dx 0 is skipped so the site's own wall and openings survive;
                    // above that, the wing closes the gap.
                    if (dx == 0 && y < 6) {
                        continue; // left to the site side
                    }
                    BlockState w = air;
                    if (wall) {
                        // The bottom course always uses wallLow, and a wear roll is drawn only for
                        // wall cells above it.
                        w = y == 0 ? p.wallLow
                                : random.nextFloat() < p.wear ? p.wallWorn : p.wall;
                    }
                    put(level, area, dx, y, dz, w);
                }
                // In the atrium rows this fills dx 0 from y 6 to 10, sealing the part of the wall
                // that rises above the site.
                if (dx == 0) {
                    for (int y = 6; y <= roof; y++) {
                        put(level, area, dx, y, dz, p.wall);
                    }
                } else {
                    // Lights fall at dx 3, 8, 13, 18 and 23 (dx 28 is an edge) and at dz 2, 6, 14,
                    // 18, 22 and 26; dz 10 is excluded because it is a wall row. The dead-light
                    // roll is drawn only for these cells.
                    boolean lit = !edge && dx % 5 == 3 && dz % 4 == 2 && dz != 10 && dz != 20;
                    put(level, area, dx, roof, dz, lit
                            ? random.nextFloat() < p.deadLights
                                    ? light.setValue(LabLightBlock.LIT, false) : light
                            : p.ceiling);
                }
            }
        }

        // Opening in the west wall and doorways between the rooms.
        fill(level, area, x0, y0, z0 + 14, x0, y0 + 3, z0 + 16, air);
        // Each doorway is 3 blocks wide (x0+13 to x0+15) and 3 high, cut through the dividing
        // walls after the shell has been built.
        for (int dz : DOORWAYS) {
            fill(level, area, x0 + 13, y0, z0 + dz, x0 + 15, y0 + 2, z0 + dz, air);
        }

        BlockState warning = ModBlocks.HAZARD_STRIPES.get().defaultBlockState();
        // Hazard stripes cover the two floor columns in front of the 3-wide west opening at dz 14
        // to 16.
        for (int dz = 14; dz <= 16; dz++) {
            put(level, area, 0, -1, dz, warning);
            put(level, area, 1, -1, dz, warning);
        }
    }

    /**
     * The dz rows of the two dividing walls, matching the wall test in wingShell.
     */
    private static final int[] DOORWAYS = {10, 20};

    @Override
    protected void furnish(WorldGenLevel level, BoundingBox area, RandomSource random) {
        // All three rooms share one random, so changing their order changes every later roll.
        cafeteria(level, area, random);
        atrium(level, area, random);
        powerHall(level, area, random);

        // BIO's 0.15 gets no blood. The count is 4 + (int)(wear*14): HEAVY's 0.25 gives 7 and
        // SCP106's 0.5 gives 11.
        if (wear > 0.2F) {
            BlockState splatter = ModBlocks.BLOOD_SPLATTER.get().defaultBlockState();
            scatter(level, area, random, 2, 1, 26, 29, 4 + (int) (wear * 14), splatter);
        }
    }

    // ---- Cafeteria ----------------------------------------------------------

    private void cafeteria(WorldGenLevel level, BoundingBox area, RandomSource random) {
        BlockState table = Blocks.SMOOTH_QUARTZ_SLAB.defaultBlockState()
                .setValue(SlabBlock.TYPE, SlabType.TOP);
        // Five two-block tables start at tx 3, 7, 11, 15 and 19 and run from dz 3 to 7. Chairs go
        // on both sides at odd dz only, and each west chair faces north instead of west with
        // probability wear.
        for (int tx = 3; tx <= 19; tx += 4) {
            for (int dz = 3; dz <= 7; dz++) {
                put(level, area, tx, 0, dz, table);
                put(level, area, tx + 1, 0, dz, table);
                if (dz % 2 == 1) {
                    boolean knocked = random.nextFloat() < wear;
                    put(level, area, tx - 1, 0, dz,
                            facing(Blocks.DARK_OAK_STAIRS, knocked ? Direction.NORTH : Direction.WEST));
                    put(level, area, tx + 2, 0, dz,
                            facing(Blocks.DARK_OAK_STAIRS, Direction.EAST));
                }
            }
            // The pot sits on the table's middle row, one block above the top slab.
            put(level, area, tx, 1, 5, random.nextBoolean()
                    ? Blocks.FLOWER_POT.defaultBlockState() : Blocks.POTTED_DEAD_BUSH.defaultBlockState());
        }

        // Serving counter and kitchen.
        for (int dz = 2; dz <= 8; dz++) {
            // A solid counter at dx 26 and a slab ledge at dx 24 leave dx 25 as the serving aisle;
            // the kitchen appliances go behind at dx 27.
            put(level, area, 26, 0, dz, Blocks.SMOOTH_STONE.defaultBlockState());
            put(level, area, 24, 0, dz, Blocks.SMOOTH_STONE_SLAB.defaultBlockState()
                    .setValue(SlabBlock.TYPE, SlabType.TOP));
        }
        put(level, area, 27, 0, 3, facing(Blocks.SMOKER, Direction.WEST));
        put(level, area, 27, 0, 5, Blocks.WATER_CAULDRON.defaultBlockState());
        put(level, area, 27, 0, 7, facing(Blocks.SMOKER, Direction.WEST));
        put(level, area, 26, 1, 4, Blocks.CAKE.defaultBlockState());
        barrel(level, area, 27, 8, SUPPLIES, random);

        // Red-and-white columns along the north wall.
        for (int vx : new int[]{6, 10, 14}) {
            // The columns are set in the north wall itself (dz 1 is the first row inside the edge
            // at dz 0).
            put(level, area, vx, 0, 1, Blocks.CONCRETE.pick(DyeColor.RED).defaultBlockState());
            put(level, area, vx, 1, 1, Blocks.STAINED_GLASS.pick(DyeColor.WHITE).defaultBlockState());
            put(level, area, vx, 2, 1, Blocks.CONCRETE.pick(DyeColor.RED).defaultBlockState());
        }

        // Placed at dz 9, so it faces into the cafeteria from just inside the dividing wall at dz
        // 10.
        label(level, area, 16, 2, 9, Direction.NORTH,
                "", "sign.telnevio.cafeteria", "sign.telnevio.staff_only", "");
        memo(level, area, 20, 2, 1, Direction.SOUTH, "memo_cafeteria");
        staff(level, area, random, ModEntities.RESEARCHER.get(), 11, 4, 2);
    }

    // ---- Atrium -------------------------------------------

    private void atrium(WorldGenLevel level, BoundingBox area, RandomSource random) {
        // The tank sits at dz 15, the centre of the atrium's interior (dz 11 to 19); its flag is
        // true with probability wear.
        tank(level, area, random, 9, 15, random.nextFloat() < wear);

        // Benches and planters around the tank.
        for (int dz = 13; dz <= 17; dz++) {
            // Benches face the tank from dx 5 and dx 13, with a gap at dz 15 in line with the west
            // opening.
            if (dz != 15) {
                put(level, area, 5, 0, dz, facing(Blocks.SPRUCE_STAIRS, Direction.EAST));
                put(level, area, 13, 0, dz, facing(Blocks.SPRUCE_STAIRS, Direction.WEST));
            }
        }
        for (int[] c : new int[][]{{1, 11}, {1, 19}, {17, 19}, {12, 11}}) {
            put(level, area, c[0], 0, c[1], Blocks.POTTED_FERN.defaultBlockState());
        }

        // Stairs up to the second floor — this wing's upper level.
        BlockState deck = Blocks.POLISHED_ANDESITE.defaultBlockState();
        // Step i is placed at dx 17+i and height y i, with deck blocks filled beneath it, two rows
        // wide. The top step (dx 21, y 4) is level with the deck starting at dx 22.
        for (int i = 0; i < 5; i++) {
            for (int dz = 11; dz <= 12; dz++) {
                put(level, area, 17 + i, i, dz, facing(Blocks.DARK_OAK_STAIRS, Direction.EAST));
                for (int y = 0; y < i; y++) {
                    put(level, area, 17 + i, y, dz, deck);
                }
            }
        }
        // Second-floor deck (top face y+5, with a guard rail) over the atrium's east half.
        for (int dx = 22; dx <= 27; dx++) {
            for (int dz = 11; dz <= 19; dz++) {
                put(level, area, dx, 4, dz, deck);   // walkable top at y0+5
            }
        }
        // The rail starts at dz 13, leaving dz 11 and 12 open where the stairs arrive.
        for (int dz = 13; dz <= 19; dz++) {
            put(level, area, 22, 5, dz, Blocks.IRON_BARS.defaultBlockState());
        }
        for (int dx = 23; dx <= 27; dx++) {
            put(level, area, dx, 5, 19, Blocks.IRON_BARS.defaultBlockState());
        }
        // The two iron columns under the deck's west edge fill y 0 to 3, stopping just below the
        // deck layer at y 4.
        for (int[] c : new int[][]{{22, 19}, {22, 13}}) {
            for (int y = 0; y < 4; y++) {
                put(level, area, c[0], y, c[1], Blocks.IRON_BLOCK.defaultBlockState());
            }
        }
        // These stairs act as chairs facing the desks at dx 24, dz 14 and 17.
        put(level, area, 23, 5, 14, facing(Blocks.DARK_OAK_STAIRS, Direction.WEST));
        put(level, area, 23, 5, 17, facing(Blocks.DARK_OAK_STAIRS, Direction.WEST));

        // Office: racks against the east wall, desks with terminals.
        for (int dz = 12; dz <= 18; dz += 2) {
            // Racks are two high and stand on the deck at dz 12, 14, 16 and 18.
            for (int y = 5; y <= 6; y++) {
                put(level, area, 27, y, dz, facing(ModBlocks.SERVER_RACK.get(), Direction.WEST));
            }
        }
        for (int dz : new int[]{14, 17}) {
            put(level, area, 24, 5, dz, Blocks.POLISHED_ANDESITE_SLAB.defaultBlockState()
                    .setValue(SlabBlock.TYPE, SlabType.TOP));
            put(level, area, 24, 6, dz, facing(ModBlocks.TERMINAL.get(), Direction.WEST));
        }
        barrel(level, area, 26, 12, keycardLoot(3), random);

        // Medical bay under the deck: supplies and beds.
        for (int dz = 14; dz <= 18; dz++) {
            put(level, area, 27, 0, dz, facing(Blocks.BARREL, Direction.WEST));
        }
        barrel(level, area, 27, 18, MEDICAL, random);
        bed(level, area, Blocks.BED.pick(DyeColor.WHITE), 25, 16, Direction.NORTH);
        bed(level, area, Blocks.BED.pick(DyeColor.WHITE), 23, 17, Direction.NORTH);
        put(level, area, 24, 0, 13, Blocks.BREWING_STAND.defaultBlockState());
        put(level, area, 23, 0, 13, Blocks.STAINED_GLASS_PANE.pick(DyeColor.WHITE).defaultBlockState());
        put(level, area, 24, 0, 18, Blocks.CARPET.pick(DyeColor.WHITE).defaultBlockState());

        label(level, area, 26, 2, 13, Direction.WEST,
                "", "sign.telnevio.medbay", "", "");
        // Set at y 7, above the 6-high ceiling of the other rooms, so these signs fit only on the
        // taller atrium walls.
        label(level, area, 9, 7, 11, Direction.SOUTH,
                "", "sign.telnevio.foundation", "sign.telnevio.atrium", "");
        label(level, area, 9, 7, 19, Direction.NORTH,
                "sign.telnevio.secure", "sign.telnevio.contain", "sign.telnevio.protect", "");

        staff(level, area, random, ModEntities.GUARD.get(), 25, 15, 0);
    }

    // ---- Power hall ---------------------------------------------------------

    private void powerHall(WorldGenLevel level, BoundingBox area, RandomSource random) {
        // Server racks in rows with walkways between.
        for (int dx = 3; dx <= 11; dx++) {
            // Skipping dx 7 gives each row eight racks in two groups of four, at dz 23 facing
            // south and dz 27 facing north.
            if (dx == 7) {
                continue; // walkway
            }
            rack(level, area, dx, 23, Direction.SOUTH, 3);
            rack(level, area, dx, 27, Direction.NORTH, 3);
        }

        // Transformer in the centre of the hall.
        BlockState core = Blocks.IRON_BLOCK.defaultBlockState();
        // A 5-by-5 stripe floor surrounds a 3-by-3 iron core that is three blocks high and topped
        // with lightning rods.
        for (int dx = 18; dx <= 22; dx++) {
            for (int dz = 23; dz <= 27; dz++) {
                put(level, area, dx, -1, dz, ModBlocks.HAZARD_STRIPES.get().defaultBlockState());
            }
        }
        for (int dx = 19; dx <= 21; dx++) {
            for (int dz = 24; dz <= 26; dz++) {
                for (int y = 0; y < 3; y++) {
                    put(level, area, dx, y, dz, core);
                }
                put(level, area, dx, 3, dz, Blocks.LIGHTNING_ROD.weathering().unaffected()
                        .defaultBlockState());
            }
        }
        BlockState furnace = facing(Blocks.BLAST_FURNACE, Direction.WEST);
        // This replaces a core block placed above, so it must come after the core loop. It is
        // unlit with probability wear.
        put(level, area, 19, 1, 25, furnace.setValue(AbstractFurnaceBlock.LIT,
                random.nextFloat() > wear));
        put(level, area, 21, 1, 25, Blocks.REDSTONE_BLOCK.defaultBlockState());
        // The bars replace the centre lightning rod at y 3 and rise to the vent at y 6.
        for (int y = 3; y < 6; y++) {
            put(level, area, 20, y, 25, Blocks.IRON_BARS.defaultBlockState());
        }
        put(level, area, 20, 6, 25, ModBlocks.VENT.get().defaultBlockState());

        // Coal blocks with barrels on top, and a crafting station.
        for (int dz = 22; dz <= 28; dz += 2) {
            // The coal blocks with barrels on top stand at dz 22, 24, 26 and 28 along the east
            // wall.
            put(level, area, 27, 0, dz, Blocks.COAL_BLOCK.defaultBlockState());
            put(level, area, 27, 1, dz, facing(Blocks.BARREL, Direction.WEST));
        }
        barrel(level, area, 25, 28, SUPPLIES, random);
        put(level, area, 25, 0, 22, Blocks.CRAFTING_TABLE.defaultBlockState());
        put(level, area, 17, 1, 21, facing(Blocks.LEVER, Direction.SOUTH));

        label(level, area, 16, 2, 21, Direction.SOUTH,
                "sign.telnevio.warning", "sign.telnevio.generator",
                "sign.telnevio.high_voltage", "");
        memo(level, area, 2, 2, 21, Direction.SOUTH, "memo_generator");
    }
}

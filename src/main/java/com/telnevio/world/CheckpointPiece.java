/*
 * Builds a fixed 25 by 25 walled checkpoint into the world: a ground layer, perimeter walls with a
 * south gate, two roofed watchtowers, a guard office, a locked armory, courtyard props and spawned
 * mobs. postProcess can be called once per chunk that the piece overlaps, each time with a
 * different clipping box, so every random choice comes from a fresh RandomSource seeded from the
 * stored seed. Each call therefore replays the same sequence and the partial builds join into one
 * consistent layout. The order of the random draws is part of that contract: adding, removing or
 * moving a draw changes every later choice.
 */
package com.telnevio.world;

import com.telnevio.block.LabLightBlock;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.ModStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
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

/** A 25x25 guard checkpoint with a courtyard, two watchtowers, an armory and a guard office. */
public class CheckpointPiece extends ScpStructurePiece {

    /**
     * Side length in blocks; local coordinates run from 0 to SIZE - 1 along x and z.
     */
    public static final int SIZE = 25;

    /**
     * The box reaches one block past the footprint on the west, north and east sides and two past
     * it on the south, so the signs placed at z0 + 25 fall inside it; vertically it spans 10
     * blocks each way from y0.
     */
    public CheckpointPiece(int x0, int y0, int z0, long seed) {
        super(ModStructures.CHECKPOINT_PIECE.get(), x0, y0, z0,
                new BoundingBox(x0 - 1, y0 - 10, z0 - 1, x0 + SIZE, y0 + 10, z0 + SIZE + 1), seed);
    }

    /**
     * Restores a saved piece; position and seed come from the tag, through the superclass.
     */
    public CheckpointPiece(CompoundTag tag) {
        super(ModStructures.CHECKPOINT_PIECE.get(), tag);
    }

    /**
     * For SIZE 25 this is x0 + 12, z0 + 12, the same point CheckpointStructure uses for its
     * generation stub.
     */
    @Override
    public BlockPos center() {
        return new BlockPos(x0 + SIZE / 2, y0, z0 + SIZE / 2);
    }

    /**
     * The supplied random is not used, because its state differs between the per-chunk calls and
     * would give each chunk a different layout.
     */
    @Override
    public void postProcess(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
                            RandomSource ignored, BoundingBox box, ChunkPos chunk, BlockPos pivot) {
        final RandomSource r = RandomSource.create(seed);
        final int x0 = this.x0;
        final int y0 = this.y0;
        final int z0 = this.z0;
        // Last local index, 24 for SIZE 25, so the loops below cover 0..24 inclusive.
        final int s = SIZE - 1;
        final BlockState air = Blocks.AIR.defaultBlockState();
        final BlockState concrete = Blocks.CONCRETE.pick(DyeColor.GRAY).defaultBlockState();
        final BlockState cracked = Blocks.ANDESITE.defaultBlockState();
        final BlockState bars = Blocks.IRON_BARS.defaultBlockState();
        final BlockState hazard = ModBlocks.HAZARD_STRIPES.get().defaultBlockState();
        final BlockState light = ModBlocks.LAB_LIGHT.get().defaultBlockState().setValue(LabLightBlock.LIT, true);

        // GRAVEL is listed twice, so it is drawn two times in five and the other blocks one time
        // in five each.
        BlockState[] ground = new BlockState[]{
                Blocks.GRAVEL.defaultBlockState(), Blocks.COARSE_DIRT.defaultBlockState(),
                Blocks.ANDESITE.defaultBlockState(), Blocks.GRAVEL.defaultBlockState(),
                Blocks.DIRT_PATH.defaultBlockState()};

        // 1. Grounds: wasteland patches across the courtyard.
        for (int x = 0; x <= s; x++) {
            for (int z = 0; z <= s; z++) {
                int wx = x0 + x;
                int wz = z0 + z;
                // One draw per column, taken even for columns outside the clipping box, so the
                // sequence stays aligned across chunks.
                BlockState mix = ground[r.nextInt(ground.length)];
                foundation(level, box, wx, y0 - 2, wz, 9, Blocks.DIRT.defaultBlockState());
                set(level, box, wx, y0 - 1, wz, mix);
                // Clears eleven blocks of headroom, y0 to y0 + 10, which is the top of the
                // bounding box.
                fill(level, box, wx, y0, wz, wx, y0 + 10, wz, air);
            }
        }

        // 2. Perimeter walls with a gate in the south wall.
        for (int x = 0; x <= s; x++) {
            for (int z = 0; z <= s; z++) {
                boolean edge = x == 0 || x == s || z == 0 || z == s;
                if (!edge) continue;
                // A five-wide gap at x 10..14 centred on x 12; the hazard columns at x 9 and 15
                // sit directly beside it.
                boolean gate = z == s && x >= 10 && x <= 14;
                if (gate) continue;
                for (int y = y0; y <= y0 + 2; y++) {
                    set(level, box, x0 + x, y, z0 + z, r.nextInt(9) == 0 ? cracked : concrete);
                }
                // Iron bars top five sixths of the wall columns, leaving irregular gaps.
                if (r.nextInt(6) != 0) set(level, box, x0 + x, y0 + 3, z0 + z, bars);
            }
        }
        // Hazard stripes flank the gate.
        for (int x : new int[]{x0 + 9, x0 + 15}) {
            fill(level, box, x, y0, z0 + s, x, y0 + 3, z0 + s, hazard);
        }
        // Signs sit at z0 + 25, one block south of the wall and facing outward; the second sign
        // leaves its last line empty.
        sign(level, box, x0 + 7, y0 + 1, z0 + s + 1, Direction.SOUTH,
                "sign.telnevio.foundation", "sign.telnevio.checkpoint",
                "sign.telnevio.site19", "sign.telnevio.restricted");
        sign(level, box, x0 + 17, y0 + 1, z0 + s + 1, Direction.SOUTH,
                "sign.telnevio.warning", "sign.telnevio.lethal",
                "sign.telnevio.authorized", "");

        // Low wall stubs along the gate approach.
        for (int x = x0 + 10; x <= x0 + 12; x++) {
            set(level, box, x, y0, z0 + 21, Blocks.STONE_BRICK_WALL.defaultBlockState());
        }
        // The two stubs cover opposite ends of the gate width, x 10..12 at z 21 and x 12..14 at z
        // 18, so the open lanes through the approach alternate sides.
        for (int x = x0 + 12; x <= x0 + 14; x++) {
            set(level, box, x, y0, z0 + 18, Blocks.STONE_BRICK_WALL.defaultBlockState());
        }

        // 3. Two watchtowers with ladders and roof lights.
        for (int gx : new int[]{x0 + 1, x0 + 21}) {
            // Each tower is a solid 3 by 3 concrete block six high, at x 1..3 and x 21..23 and z
            // 1..3.
            fill(level, box, gx, y0, z0 + 1, gx + 2, y0 + 5, z0 + 3, concrete);
            // roof, with a hole above the ladder
            for (int x = gx - 1; x <= gx + 3; x++) {
                for (int z = z0; z <= z0 + 4; z++) {
                    boolean lip = x == gx - 1 || x == gx + 3 || z == z0 || z == z0 + 4;
                    // The 5 by 5 roof overhangs the tower by one block on each side; the cell
                    // above the ladder is set to air here, and the ladder loop that follows then
                    // places its top rung into that same cell, so this order matters.
                    BlockState roof = x == gx + 1 && z == z0 + 4
                            ? air : Blocks.SMOOTH_STONE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM);
                    set(level, box, x, y0 + 6, z, roof);
                    // The railing rings the roof edge but skips the ladder opening so it can be
                    // climbed through.
                    if (lip && !(x == gx + 1 && z == z0 + 4)) {
                        set(level, box, x, y0 + 7, z, bars);
                    }
                }
            }
            // ladder
            for (int y = y0; y <= y0 + 6; y++) {
                set(level, box, gx + 1, y, z0 + 4,
                        Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH));
            }
            set(level, box, gx + 1, y0 + 7, z0 + 2, light);
            // The lamp sits at the roof centre and the crate at the tower's north-west corner,
            // both at y0 + 7 on top of the slabs.
            container(level, box, gx, y0 + 7, z0 + 1, SUPPLIES, r);
        }

        // 4. Guard office: a small room with windows and a desk.
        int officeX = x0 + 17;
        int officeZ = z0 + 16;
        // The office occupies x 17..21 and z 16..20; its interior is already air from the ground
        // pass.
        for (int x = 0; x <= 4; x++) {
            for (int z = 0; z <= 4; z++) {
                boolean edge = x == 0 || x == 4 || z == 0 || z == 4;
                set(level, box, officeX + x, y0 - 1, officeZ + z, ModBlocks.LAB_FLOOR.get().defaultBlockState());
                set(level, box, officeX + x, y0 + 3, officeZ + z,
                        x == 2 && z == 2 ? light : ModBlocks.LAB_CEILING.get().defaultBlockState());
                if (!edge) continue;
                // Panes fill x 1..3 of the south wall and the west wall cells at z 1 and z 3,
                // either side of the door.
                boolean window = z == 4 && x >= 1 && x <= 3 || x == 0 && z >= 1 && z <= 3 && z != 2;
                // The doorway is two blocks tall, at y0 and y0 + 1; above it at y0 + 2 a plain
                // wall block is kept.
                boolean door = x == 0 && z == 2;
                BlockState wall = door ? air : ModBlocks.LAB_WALL_LOWER.get().defaultBlockState();
                set(level, box, officeX + x, y0, officeZ + z, wall);
                // Window cells still get a lower-wall block at y0 from the line above, so panes
                // occupy only the upper two rows.
                for (int yy = y0 + 1; yy <= y0 + 2; yy++) {
                    set(level, box, officeX + x, yy, officeZ + z,
                            door && yy == y0 + 1 ? air : (window ? Blocks.GLASS_PANE.defaultBlockState()
                                    : ModBlocks.LAB_WALL.get().defaultBlockState()));
                }
            }
        }
        // Guard desk and terminal.
        BlockState slab = Blocks.POLISHED_ANDESITE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP);
        set(level, box, officeX + 3, y0, officeZ + 3, slab);
        set(level, box, officeX + 2, y0, officeZ + 3, slab);
        set(level, box, officeX + 3, y0 + 1, officeZ + 3,
                ModBlocks.TERMINAL.get().defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
        set(level, box, officeX + 3, y0, officeZ + 2,
                Blocks.DARK_OAK_STAIRS.defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
        // The two-slab desk with a terminal on top lies along z 3, and the stair at z 2 faces it
        // as a chair.
        container(level, box, officeX + 3, y0, officeZ + 1, keycardLoot(2), r);
        container(level, box, officeX + 1, y0, officeZ + 1, SUPPLIES, r);

        // 4b. Armory room near the north wall, behind a level 2 door.
        int armoryX = x0 + 8;
        // The armory spans x 8..16 and z 3..9: a 9 by 7 room whose edge columns are walls four
        // blocks high and whose inside is cleared.
        int armoryZ = z0 + 3;
        for (int x = 0; x <= 8; x++) {
            for (int z = 0; z <= 6; z++) {
                boolean edge = x == 0 || x == 8 || z == 0 || z == 6;
                set(level, box, armoryX + x, y0 - 1, armoryZ + z, ModBlocks.LAB_FLOOR.get().defaultBlockState());
                set(level, box, armoryX + x, y0 + 4, armoryZ + z,
                        edge ? hazard : (x == 4 && z == 3 ? light : concrete));
                // The door position at local z 6 is on the wall ring, so the door call afterwards
                // replaces the concrete placed there.
                for (int y = y0; y <= y0 + 3; y++) {
                    set(level, box, armoryX + x, y, armoryZ + z, edge ? (y == y0
                            ? ModBlocks.LAB_WALL_LOWER.get().defaultBlockState() : concrete) : air);
                }
            }
        }
        // The door sits midway along the south wall. One reader stands outside at armoryZ + 7 facing
        // south, one inside at armoryZ + 5 facing north, both for level 2.
        door(level, box, new BlockPos(armoryX + 4, y0, armoryZ + 6), Direction.SOUTH, false, 2);
        // Both readers are offset two blocks sideways from the door, one on each face of the wall.
        reader(level, box, armoryX + 6, y0 + 1, armoryZ + 7, Direction.SOUTH, 2);
        reader(level, box, armoryX + 2, y0 + 1, armoryZ + 5, Direction.NORTH, 2);
        // Two armory crates and a supply crate share the north row z 1, between the two armor
        // stands at x 1 and x 7.
        container(level, box, armoryX + 2, y0, armoryZ + 1, ARMORY, r);
        container(level, box, armoryX + 6, y0, armoryZ + 1, ARMORY, r);
        container(level, box, armoryX + 4, y0, armoryZ + 1, SUPPLIES, r);
        set(level, box, armoryX + 1, y0, armoryZ + 4, slab);
        set(level, box, armoryX + 1, y0 + 1, armoryZ + 4,
                ModBlocks.TERMINAL.get().defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.EAST));
        // Gear displays: a full MTF set and one with night vision goggles.
        armorStand(level, box, armoryX + 1, y0, armoryZ + 1, 180,
                new ItemStack(ModItems.MTF_HELMET.get()), new ItemStack(ModItems.MTF_VEST.get()),
                new ItemStack(ModItems.MTF_PANTS.get()), new ItemStack(ModItems.MTF_BOOTS.get()));
        // The second stand has goggles in place of a helmet and no boots.
        armorStand(level, box, armoryX + 7, y0, armoryZ + 1, 180,
                new ItemStack(ModItems.NIGHT_VISION_GOGGLES.get()), new ItemStack(ModItems.MTF_VEST.get()),
                new ItemStack(ModItems.MTF_PANTS.get()), ItemStack.EMPTY);

        // 5. Courtyard dressing: a U-shaped mud brick barricade.
        for (int x = x0 + 4; x <= x0 + 7; x++) {
            for (int z = z0 + 19; z <= z0 + 21; z++) {
                // The rim is the two outer columns plus the southern row, leaving the north side
                // open to form the U.
                boolean rim = z == z0 + 21 || x == x0 + 4 || x == x0 + 7;
                if (rim) {
                    set(level, box, x, y0, z, Blocks.MUD_BRICKS.defaultBlockState());
                    set(level, box, x, y0 + 1, z, Blocks.MUD_BRICK_SLAB.defaultBlockState());
                }
            }
        }

        // Floodlight masts: iron bar poles topped with a lab light, some of them dead.
        for (int[] m : new int[][]{{6, 12}, {18, 12}, {12, 14}}) {
            // Each mast is four bars high with a lamp on top that is unlit one time in four.
            fill(level, box, x0 + m[0], y0, z0 + m[1], x0 + m[0], y0 + 3, z0 + m[1],
                    Blocks.IRON_BARS.defaultBlockState());
            set(level, box, x0 + m[0], y0 + 4, z0 + m[1],
                    r.nextInt(4) == 0
                            ? ModBlocks.LAB_LIGHT.get().defaultBlockState().setValue(LabLightBlock.LIT, false)
                            : light);
        }

        // Scattered supply crates and blood.
        for (int i = 0; i < 4; i++) {
            // Crates land in local x 2..5 and z 8..15, along the west side of the courtyard.
            container(level, box, x0 + 2 + r.nextInt(4), y0, z0 + 8 + r.nextInt(8), SUPPLIES, r);
        }
        // Blood covers local x 2..21 and z 11..21; SIZE - 5 is 20, giving nextInt values 0..19.
        for (int i = 0; i < 7; i++) {
            set(level, box, x0 + 2 + r.nextInt(SIZE - 5), y0, z0 + 11 + r.nextInt(11),
                    ModBlocks.BLOOD_SPLATTER.get().defaultBlockState());
        }
        // A dead guard slumped against a wall.
        armorStand(level, box, x0 + 15, y0, z0 + 20, r.nextFloat() * 360.0F,
                new ItemStack(ModItems.MTF_HELMET.get()), new ItemStack(ModItems.MTF_VEST.get()),
                ItemStack.EMPTY, ItemStack.EMPTY);

        // Two or three SCP-049-2 instances wander the courtyard.
        BlockPos home = center();
        // Yields 2 or 3.
        int instances = 2 + r.nextInt(2);
        for (int i = 0; i < instances; i++) {
            // Adding 0.5 centres each spawn on its block; x covers 4..20 and z covers 11..19.
            double sx = x0 + 4 + r.nextInt(17) + 0.5;
            double sz = z0 + 11 + r.nextInt(9) + 0.5;
            // Variant 0 one time in three, otherwise 2.
            int variant = r.nextInt(3) == 0 ? 0 : 2;
            float yaw = r.nextFloat() * 360.0F;
            spawn(level, box, ModEntities.SCP049_2.get(), sx, y0, sz, yaw,
                    e -> { e.setVariant(variant); home(e, home); });
        }
        // Half the time, two guards stand post by the guard office.
        RandomSource guardRandom = RandomSource.create(seed ^ 0x6a4d1L);
        // Drawn from a second random seeded from seed, so this roll and the looks below do not
        // depend on how many draws the main sequence has made.
        if (guardRandom.nextInt(100) < 50) {
            for (int i = 0; i < 2; i++) {
                int look = guardRandom.nextInt(3);
                // The first guard lands on block x 16, just outside the office doorway at x 17, z
                // 18, and the second on x 18 inside the room.
                spawn(level, box, ModEntities.GUARD.get(),
                        x0 + 16.5 + i * 2, y0, z0 + 18.5, 180, e -> e.setLook(look));
            }
        }
        // Occasional extra: a pair of SCP-966 or a lone SCP-049 in the courtyard.
        int extra = r.nextInt(100);
        // Both coordinates are drawn before the branch, so the main sequence advances by the same
        // amount whichever case is chosen.
        double wx = x0 + 8 + r.nextInt(9) + 0.5;
        double wz = z0 + 12 + r.nextInt(5) + 0.5;
        // Below 35 gives two SCP-966 two blocks apart; 35..54 gives one SCP-049; 55..99 spawns
        // nothing.
        if (extra < 35) {
            for (int i = 0; i < 2; i++) {
                spawn(level, box, ModEntities.SCP966.get(), wx + i * 2, y0, wz, 0,
                        e -> home(e, home));
            }
        } else if (extra < 55) {
            spawn(level, box, ModEntities.SCP049.get(), wx, y0, wz, 180,
                    e -> home(e, home));
        }
    }
}

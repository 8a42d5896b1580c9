package com.telnevio.world;

import com.telnevio.Compat;
import com.telnevio.block.ContainmentPlaqueBlock;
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
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * A wrecked containment convoy on a dirt road: a truck at the west end, a flatbed carrying a
 * telekill-walled cage with a blown-open side, loot containers, armor stands and the escaped
 * subject named on a plaque. All randomness comes from the piece's stored seed.
 */
public class ConvoyPiece extends ScpStructurePiece {
    public static final int LENGTH = 29;
    public static final int WIDTH = 13;

    /**
     * The box adds a one-block margin around the footprint and spans y0 - 9 to y0 + 8, covering
     * the dirt foundation below and the cleared air above.
     */
    public ConvoyPiece(int x0, int y0, int z0, long seed) {
        super(ModStructures.CONVOY_PIECE.get(), x0, y0, z0,
                new BoundingBox(x0 - 1, y0 - 9, z0 - 1, x0 + LENGTH, y0 + 8, z0 + WIDTH), seed);
    }

    public ConvoyPiece(CompoundTag tag) {
        super(ModStructures.CONVOY_PIECE.get(), tag);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager sm, ChunkGenerator gen, RandomSource random,
                            BoundingBox box, ChunkPos chunk, BlockPos pivot) {
        // Seeding from the stored seed instead of the passed random means every chunk that
        // post-processes this piece draws the same sequence, so the parts cut by each chunk's box
        // line up. Reordering, adding or removing any rng call shifts everything drawn after it.
        RandomSource rng = RandomSource.create(seed);
        final int x0 = this.x0, y0 = this.y0, z0 = this.z0;

        final BlockState AIR = Blocks.AIR.defaultBlockState();
        final BlockState BLACK = Blocks.CONCRETE.pick(DyeColor.BLACK).defaultBlockState();
        final BlockState WHITE = Blocks.CONCRETE.pick(DyeColor.WHITE).defaultBlockState();
        final BlockState GRAY = Blocks.CONCRETE.pick(DyeColor.GRAY).defaultBlockState();
        final BlockState COAL = Blocks.COAL_BLOCK.defaultBlockState();
        final BlockState GLASS = Blocks.GLASS_PANE.defaultBlockState();
        final BlockState KILL = ModBlocks.TELEKILL_CONCRETE.get().defaultBlockState();
        final BlockState[] ROAD = {Blocks.DIRT_PATH.defaultBlockState(), Blocks.COARSE_DIRT.defaultBlockState(),
                Blocks.GRAVEL.defaultBlockState(), Blocks.DIRT_PATH.defaultBlockState()};

        // Ground: dirt foundation below, a road strip (or grass at the edges) on top, air cleared above.
        for (int lx = 0; lx < LENGTH; lx++) for (int lz = 0; lz < WIDTH; lz++) {
            int x = x0 + lx, z = z0 + lz;
            // The road covers lz 3..9, seven blocks. The three rows on each side stay grass.
            boolean onRoad = lz >= 3 && lz <= 9;
            // DIRT_PATH is listed twice, so the road is about half path, a quarter coarse dirt and
            // a quarter gravel.
            BlockState top = onRoad ? ROAD[rng.nextInt(ROAD.length)] : Blocks.GRASS_BLOCK.defaultBlockState();
            foundation(level, box, x, y0 - 2, z, 8, Blocks.DIRT.defaultBlockState());
            set(level, box, x, y0 - 1, z, top);
            fill(level, box, x, y0, z, x, y0 + 7, z, AIR);
        }

        // Truck at the west end (long axis along X): black body with white stripes, gray cab with windows.
        for (int lx = 3; lx <= 11; lx++) for (int lz = 4; lz <= 7; lz++) {
            // Columns 9..11 are the cab and 3..8 the body.
            boolean cabin = lx >= 9;
            for (int ly = 0; ly <= 2; ly++) {
                BlockState s = cabin ? GRAY : BLACK;
                if (!cabin && ly == 1 && (lz == 4 || lz == 7)) s = WHITE;                 // stripes
                // lx 11 is the cab's east face, so the windscreen faces the flatbed.
                if (cabin && ly == 1 && (lz == 4 || lz == 7 || lx == 11)) s = GLASS;       // windows
                set(level, box, x0 + lx, y0 + ly, z0 + lz, s);
            }
        }
        for (int lx : new int[]{4, 7, 10}) {                                               // roof
            set(level, box, x0 + lx, y0 + 3, z0 + 4, COAL);
            set(level, box, x0 + lx, y0 + 3, z0 + 7, COAL);
        }
        // A hay bale with a signal campfire on it in front of the truck.
        set(level, box, x0 + 12, y0 - 1, z0 + 6, Blocks.HAY_BLOCK.defaultBlockState());
        set(level, box, x0 + 12, y0, z0 + 6,
                Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.SIGNAL_FIRE, true));

        // Flatbed further east (long axis along X): a black bed with wheels on both sides.
        for (int lx = 16; lx <= 24; lx++) for (int lz = 4; lz <= 7; lz++) set(level, box, x0 + lx, y0, z0 + lz, BLACK);
        // The wheels sit at z 3 and 8, just outside the bed's z 4..7.
        for (int lx : new int[]{17, 20, 23}) { set(level, box, x0 + lx, y0, z0 + 3, COAL); set(level, box, x0 + lx, y0, z0 + 8, COAL); }

        // The cage on the bed, walled with telekill concrete. Its west wall is blown open: a gap in
        // the middle plus random holes.
        for (int lx = 16; lx <= 22; lx++) for (int lz = 4; lz <= 7; lz++) for (int ly = 1; ly <= 4; ly++) {
            // The walls are the outer faces plus a roof at ly 4. There is no floor because the bed
            // at ly 0 serves as one.
            boolean shell = lx == 16 || lx == 22 || lz == 4 || lz == 7 || ly == 4;
            // The west wall has a fixed gap two blocks wide (lz 5..6) and three tall, plus a
            // one-in-three chance of a hole in every other west-wall block, roof edge included.
            // The rng is drawn only when the fixed-gap test fails, so the gap's size changes how
            // much randomness is used.
            boolean nick = (lx == 16 && ly <= 3 && lz >= 5 && lz <= 6) || (lx == 16 && rng.nextInt(3) == 0);
            set(level, box, x0 + lx, y0 + ly, z0 + lz, shell && !nick ? KILL : AIR);
        }
        // The cab fills the bed's two east columns, beyond the cage's east wall at lx 22.
        fill(level, box, x0 + 23, y0 + 1, z0 + 4, x0 + 24, y0 + 3, z0 + 7, GRAY);        // cab
        fill(level, box, x0 + 24, y0 + 2, z0 + 5, x0 + 24, y0 + 2, z0 + 6, GLASS);        // windscreen
        set(level, box, x0 + 19, y0 + 3, z0 + 5, Compat.chain().defaultBlockState());     // chains
        set(level, box, x0 + 20, y0 + 3, z0 + 6, Compat.chain().defaultBlockState());
        set(level, box, x0 + 18, y0 + 1, z0 + 5, ModBlocks.BLOOD_SPLATTER.get().defaultBlockState());

        // Which subject the cage held.
        int roll = rng.nextInt(100);
        // The rolls give SCP939 30%, SCP049 25%, SCP966 25% and SCP173 the remaining 20%.
        ContainmentPlaqueBlock.Subject sub = roll < 30 ? ContainmentPlaqueBlock.Subject.SCP939
                : roll < 55 ? ContainmentPlaqueBlock.Subject.SCP049
                : roll < 80 ? ContainmentPlaqueBlock.Subject.SCP966 : ContainmentPlaqueBlock.Subject.SCP173;
        // The plaque hangs on the cage's south wall from outside (z 8) and faces south.
        plaque(level, box, x0 + 19, y0 + 2, z0 + 8, Direction.SOUTH, sub);

        // Loot along both road edges: the first container is ARMORY, the rest SUPPLIES.
        for (int i = 0; i < 5; i++) {
            // X falls in 2..25. Z falls in 1..2 or 10..11, on the grass just off the road.
            container(level, box, x0 + 2 + rng.nextInt(24), y0,
                    z0 + (rng.nextBoolean() ? 1 + rng.nextInt(2) : 10 + rng.nextInt(2)),
                    i == 0 ? ARMORY : SUPPLIES, rng);
        }
        // Scattered blood splatters.
        for (int i = 0; i < 8; i++) {
            BlockPos spot = new BlockPos(x0 + 1 + rng.nextInt(27), y0, z0 + 2 + rng.nextInt(9));
            // Only bare ground is stained: the vehicles, crates and campfire already there stay.
            if (box.isInside(spot) && level.getBlockState(spot).isAir())
                set(level, box, spot.getX(), y0, spot.getZ(), ModBlocks.BLOOD_SPLATTER.get().defaultBlockState());
        }

        // An unlit lab light, iron bars, and armor stands with MTF and hazmat gear.
        set(level, box, x0 + 14, y0, z0 + 3, ModBlocks.LAB_LIGHT.get().defaultBlockState().setValue(LabLightBlock.LIT, false));
        set(level, box, x0 + 26, y0, z0 + 9, Blocks.IRON_BARS.defaultBlockState());
        armorStand(level, box, x0 + 14, y0, z0 + 10, rng.nextFloat() * 360f,
                new ItemStack(ModItems.MTF_HELMET.get()), new ItemStack(ModItems.MTF_VEST.get()),
                new ItemStack(ModItems.MTF_PANTS.get()), ItemStack.EMPTY);
        armorStand(level, box, x0 + 25, y0, z0 + 2, rng.nextFloat() * 360f,
                new ItemStack(ModItems.HAZMAT_HELMET.get()), new ItemStack(ModItems.HAZMAT_SUIT.get()),
                ItemStack.EMPTY, new ItemStack(ModItems.HAZMAT_BOOTS.get()));

        // Sometimes (45%) a small Chaos squad is at the cage; it uses its own seed-derived random.
        RandomSource gang = RandomSource.create(seed ^ 0xC4A05L);
        if (gang.nextInt(100) < 45) {
            // The squad has two or three members.
            int members = 2 + gang.nextInt(2);
            for (int m = 0; m < members; m++) {
                int look = gang.nextInt(3);
                spawn(level, box, ModEntities.CHAOS.get(), x0 + 20.5 + m * 1.5, y0, z0 + 9.5, 270f,
                        c -> c.setLook(look));
            }
        }
        // The escaped subject, homed on the gap between the two vehicles.
        BlockPos home = new BlockPos(x0 + 14, y0, z0 + 6);
        // These spawn points lie in the gap between the truck and the flatbed.
        double cx = x0 + 13.5, cz = z0 + 6.5;
        switch (sub) {
            case SCP939 -> {
                spawn(level, box, ModEntities.SCP939.get(), cx, y0, cz, 90f,
                        m -> home(m, home));
                spawn(level, box, ModEntities.SCP939.get(), cx + 1.5, y0, cz + 2, 200f,
                        m -> home(m, home));
            }
            case SCP049 -> {
                spawn(level, box, ModEntities.SCP049.get(), cx, y0, cz, 90f,
                        m -> home(m, home));
                spawn(level, box, ModEntities.SCP049_2.get(), cx + 2, y0, cz + 3, 0f,
                        m -> { m.setVariant(2); home(m, home); });
            }
            case SCP966 -> {
                spawn(level, box, ModEntities.SCP966.get(), cx, y0, cz, 90f,
                        m -> home(m, home));
                spawn(level, box, ModEntities.SCP966.get(), cx + 2, y0, cz - 2, 180f,
                        m -> home(m, home));
            }
            // The default case is SCP173 and spawns a single entity.
            default -> spawn(level, box, ModEntities.SCP173.get(), cx, y0, cz + 3.5, 0f,
                    m -> home(m, home));
        }
    }
}

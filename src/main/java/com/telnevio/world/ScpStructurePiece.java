/*
 * Base for SCP structure pieces that place blocks and entities at absolute world coordinates
 * instead of through the orientation transform of StructurePiece. Each piece keeps its origin and
 * seed. addAdditionalSaveData writes them to the X0, Y0, Z0 and Seed tags, and the tag constructor
 * reads them back. Static helpers build loot-table keys and place blocks and entities. Each
 * placement writes only where the given BoundingBox contains the target position, so a piece
 * generated box by box fills in just the part inside the current box. fill and door rely on set
 * for that test, and the others check the box themselves.
 */
package com.telnevio.world;

import com.telnevio.Compat;
import com.telnevio.Nbt;
import com.telnevio.TelneVio;
import com.telnevio.block.AbstractHeavyDoorBlock;
import com.telnevio.block.ContainmentPlaqueBlock;
import com.telnevio.block.KeycardReaderBlock;
import com.telnevio.entity.ScpEntity;
import com.telnevio.registry.ModBlocks;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Shared base for the enclosed SCP structures.
 *
 * Every piece places its blocks at absolute coordinates computed from its
 * origin (x0, y0, z0), and stores that origin together with its seed.
 */
public abstract class ScpStructurePiece extends StructurePiece {

    // ── Loot tables used by the facilities ───────────────────────────────
    public static final ResourceKey<LootTable> SUPPLIES =
        loot("chests/lab_supplies");
    public static final ResourceKey<LootTable> ARMORY =
        loot("chests/lab_armory");
    public static final ResourceKey<LootTable> MEDICAL =
        loot("chests/lab_medical");
    public static final ResourceKey<LootTable> VAULT =
        loot("chests/scp682_vault");

    /**
     * Origin of the piece in world coordinates. The primitives below take absolute coordinates, so
     * callers offset from it.
     */
    protected final int x0;
    protected final int y0;
    protected final int z0;
    protected final long seed;

    protected ScpStructurePiece(StructurePieceType type, int x0, int y0, int z0,
                                BoundingBox box, long seed) {
        // The piece is created at generation depth 0 and takes box as its bounding box.
        super(type, 0, box);
        this.x0 = x0;
        this.y0 = y0;
        this.z0 = z0;
        this.seed = seed;
        // No orientation: blocks are placed at absolute coordinates.
        this.setOrientation(null);
    }

    protected ScpStructurePiece(StructurePieceType type, CompoundTag tag) {
        // The keys read here must stay in step with those written in addAdditionalSaveData.
        super(type, tag);
        this.x0 = Nbt.getInt(tag, "X0");
        this.y0 = Nbt.getInt(tag, "Y0");
        this.z0 = Nbt.getInt(tag, "Z0");
        this.seed = Nbt.getLong(tag, "Seed");
        // The StructurePiece tag constructor can restore an orientation from the tag, so it is
        // cleared again to keep coordinates absolute.
        this.setOrientation(null);
    }

    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("X0", x0);
        tag.putInt("Y0", y0);
        tag.putInt("Z0", z0);
        tag.putLong("Seed", seed);
    }

    public static ResourceKey<LootTable> loot(String path) {
        return ResourceKey.create(Registries.LOOT_TABLE, TelneVio.id(path));
    }

    public static ResourceKey<LootTable> keycardLoot(int level) {
        // The level is clamped before the path is built: 3 names chests/lab_keycard_3, 0 or less
        // gives _1, and 7 gives _5.
        return loot("chests/lab_keycard_" + Math.max(1, Math.min(5, level)));
    }

    // ── Coordinate-space placement primitives ────────────────────────────

    protected static void set(WorldGenLevel level, BoundingBox box, int x, int y, int z,
                              BlockState state) {
        BlockPos pos = new BlockPos(x, y, z);
        // Positions outside the box are dropped silently. UPDATE_CLIENTS sends the change to
        // clients without triggering neighbour updates.
        if (box.isInside(pos))
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    protected static void fill(WorldGenLevel level, BoundingBox box,
                               int x1, int y1, int z1, int x2, int y2, int z2, BlockState state) {
        // The corners may come in any order, and both are inclusive: (5,0,0) to (3,1,0) covers x
        // 3..5 and y 0..1, which is six blocks.
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++)
                    set(level, box, x, y, z, state);
    }

    /** Fill downward from (x, topY, z) until solid ground below the top, at most maxDepth blocks. */
    protected static void foundation(WorldGenLevel level, BoundingBox box,
                                     int x, int topY, int z, int maxDepth, BlockState state) {
        // The walk stops at the first position outside the box, or at a solid, fluid-free block
        // below topY; topY itself is replaced whenever it is inside the box and maxDepth is
        // positive. With topY 64, maxDepth 3 and stone at 63, only 64 is written. With air below,
        // 64, 63 and 62 are written. A solid but waterlogged block does not stop the walk.
        for (int y = topY; y > topY - maxDepth; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (!box.isInside(pos)) return;
            BlockState current = level.getBlockState(pos);
            if (current.isSolid() && current.getFluidState().isEmpty() && y < topY) return;
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        }
    }

    /** An upward-facing barrel filled from a loot table. */
    protected static void container(WorldGenLevel level, BoundingBox box, int x, int y, int z,
                                    ResourceKey<LootTable> table, RandomSource random) {
        BlockPos pos = new BlockPos(x, y, z);
        // The shared random advances once per barrel whether or not the barrel lands in this box,
        // so later draws are the same for every box.
        long lootSeed = random.nextLong(); // draw unconditionally: deterministic
        if (!box.isInside(pos)) return;
        level.setBlock(pos, Blocks.BARREL.defaultBlockState()
            .setValue(BarrelBlock.FACING, Direction.UP), Block.UPDATE_CLIENTS);
        // The loot table gets its own RandomSource seeded from that draw, so the barrel's loot
        // does not depend on any draws that follow.
        RandomizableContainer.setBlockEntityLootTable(
            level, RandomSource.create(lootSeed), pos, table);
    }

    /** A heavy door: all nine parts placed around the master position. */
    protected static void door(WorldGenLevel level, BoundingBox box, BlockPos master,
                               Direction facing, boolean open, int lock) {
        // Each of the nine parts takes its position and state from AbstractHeavyDoorBlock. Going
        // through set means a door cut by the box edge gets only its in-box parts.
        for (int part = 0; part < 9; part++) {
            BlockPos pos = AbstractHeavyDoorBlock.partPos(master, facing, part);
            set(level, box, pos.getX(), pos.getY(), pos.getZ(),
                AbstractHeavyDoorBlock.partState(part, facing, open, lock));
        }
    }

    /** One keycard reader, its level clamped to 1..5. */
    protected static void reader(WorldGenLevel level, BoundingBox box,
                                 int x, int y, int z, Direction facing, int lock) {
        set(level, box, x, y, z, ModBlocks.KEYCARD_READER.get().defaultBlockState()
            .setValue(KeycardReaderBlock.FACING, facing)
            .setValue(KeycardReaderBlock.LEVEL, Math.max(1, Math.min(5, lock))));
    }

    /** A containment plaque showing the given subject. */
    protected static void plaque(WorldGenLevel level, BoundingBox box,
                                 int x, int y, int z, Direction facing,
                                 ContainmentPlaqueBlock.Subject subject) {
        set(level, box, x, y, z, ModBlocks.CONTAINMENT_PLAQUE.get().defaultBlockState()
            .setValue(ContainmentPlaqueBlock.FACING, facing)
            .setValue(ContainmentPlaqueBlock.SUBJECT, subject));
    }

    /** A wall sign on the block that bears it, by lang keys. */
    protected static void sign(WorldGenLevel level, BoundingBox box, int x, int y, int z,
                               Direction facing, String... keys) {
        BlockPos pos = new BlockPos(x, y, z);
        if (!box.isInside(pos)) return;
        level.setBlock(pos, Blocks.SPRUCE_WALL_SIGN.defaultBlockState()
            .setValue(WallSignBlock.FACING, facing), Block.UPDATE_CLIENTS);
        // Text is applied only if the block entity at pos is a SignBlockEntity, using the lang
        // keys and white dye.
        if (level.getBlockEntity(pos) instanceof SignBlockEntity sign)
            Compat.signText(sign, keys, DyeColor.WHITE, true);
    }

    /** Spawn one mob inside the footprint, configured by setup before it is added. */
    protected static <T extends Mob> void spawn(WorldGenLevel level, BoundingBox box,
                                                EntityType<T> type, double x, int y, double z,
                                                float yRot, Consumer<T> setup) {
        // The box test uses the block containing (x, y, z), and x and z are used as given, with no
        // centring.
        BlockPos pos = BlockPos.containing(x, y, z);
        if (!box.isInside(pos)) return;
        T mob = Compat.create(type, level.getLevel());
        // If Compat.create returns null, nothing is spawned.
        if (mob == null) return;
        Compat.moveTo(mob, x, y, z, yRot, 0);
        // setup runs before the mob is added, so its changes are in place when the mob enters the
        // level.
        setup.accept(mob);
        level.addFreshEntityWithPassengers(mob);
    }

    /** Set the home of an SCP mob; other mobs are left alone. */
    protected static void home(Mob mob, BlockPos home) {
        if (mob instanceof ScpEntity scp) scp.setHome(home);
    }

    /** An armor stand centred on the block, wearing the given kit. */
    protected static void armorStand(WorldGenLevel level, BoundingBox box,
                                     int x, int y, int z, float yRot,
                                     ItemStack head, ItemStack chest, ItemStack legs, ItemStack feet) {
        BlockPos pos = new BlockPos(x, y, z);
        if (!box.isInside(pos)) return;
        ArmorStand stand = Compat.create(EntityTypes.ARMOR_STAND, level.getLevel());
        if (stand == null) return;
        // The stand is centred on the block by adding 0.5 to x and z, with pitch 0.
        Compat.moveTo(stand, x + 0.5, y, z + 0.5, yRot, 0);
        stand.setItemSlot(EquipmentSlot.HEAD, head);
        stand.setItemSlot(EquipmentSlot.CHEST, chest);
        stand.setItemSlot(EquipmentSlot.LEGS, legs);
        stand.setItemSlot(EquipmentSlot.FEET, feet);
        // The equipment is set before the stand is added, so it enters the level already wearing
        // the kit.
        level.addFreshEntityWithPassengers(stand);
    }
}

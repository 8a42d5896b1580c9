package com.telnevio;

import java.util.UUID;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * NBT tag accessors, so the rest of the mod reads and writes tags in one place.
 */
public final class Nbt {
    /** The whole save compound of an entity or block entity, so each key sits at its top level. */
    private static final MapCodec<CompoundTag> ROOT = MapCodec.assumeMapUnsafe(CompoundTag.CODEC);

    private Nbt() {}

    /** Writes the tag's entries into the save output next to the ones already there. */
    public static void write(ValueOutput output, CompoundTag tag) {
        output.store(ROOT, tag);
    }

    /** Reads the whole save input back as one tag; an unreadable input gives an empty tag. */
    public static CompoundTag read(ValueInput input) {
        return input.read(ROOT).orElseGet(CompoundTag::new);
    }

    public static int getInt(CompoundTag tag, String key) {
        return tag.getIntOr(key, 0);
    }

    public static float getFloat(CompoundTag tag, String key) {
        return tag.getFloatOr(key, 0.0F);
    }

    public static double getDouble(CompoundTag tag, String key) {
        return tag.getDoubleOr(key, 0.0);
    }

    public static boolean getBoolean(CompoundTag tag, String key) {
        return tag.getBooleanOr(key, false);
    }

    public static String getString(CompoundTag tag, String key) {
        return tag.getStringOr(key, "");
    }

    public static CompoundTag getCompound(CompoundTag tag, String key) {
        return tag.getCompoundOrEmpty(key);
    }

    public static void putUUID(CompoundTag tag, String key, UUID uuid) {
        tag.store(key, UUIDUtil.CODEC, uuid);
    }

    @Nullable
    public static UUID getUUID(CompoundTag tag, String key) {
        // Reads through the UUID codec, so an absent UUID comes back as null rather than being read
        // from a missing entry.
        return tag.read(key, UUIDUtil.CODEC).orElse(null);
    }

    public static void putBlockPos(CompoundTag tag, String key, BlockPos pos) {
        tag.put(key, NbtUtils.writeBlockPos(pos));
    }

    @Nullable
    public static BlockPos getBlockPos(CompoundTag tag, String key) {
        // Returns null only when the key is absent. A present entry is read back as the int array
        // that putBlockPos writes.
        return tag.contains(key)
                ? NbtUtils.readBlockPos(tag, key).orElse(BlockPos.ZERO)
                : null;
    }

    public static int[] getIntArray(CompoundTag tag, String key) {
        return tag.getIntArray(key).orElseGet(() -> new int[0]);
    }

    public static long getLong(CompoundTag tag, String key) {
        return tag.getLongOr(key, 0L);
    }

    public static ListTag getList(CompoundTag tag, String key, int type) {
        // The type is the element tag id, for example 8 for the string pages read in bookText. The
        // current tag API keeps no element type on a list, so it is not checked here.
        return tag.getListOrEmpty(key);
    }

    public static CompoundTag getCompound(ListTag list, int index) {
        return list.getCompoundOrEmpty(index);
    }

    public static String getString(ListTag list, int index) {
        return list.getStringOr(index, "");
    }
}

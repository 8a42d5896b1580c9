package com.telnevio;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;

import org.jetbrains.annotations.Nullable;

/**
 * NBT tag accessors, so the rest of the mod reads and writes tags in one place.
 */
public final class Nbt {
    private Nbt() {}

    public static int getInt(CompoundTag tag, String key) {
        return tag.m_128451_(key);
    }

    public static float getFloat(CompoundTag tag, String key) {
        return tag.m_128457_(key);
    }

    public static double getDouble(CompoundTag tag, String key) {
        return tag.m_128459_(key);
    }

    public static boolean getBoolean(CompoundTag tag, String key) {
        return tag.m_128471_(key);
    }

    public static String getString(CompoundTag tag, String key) {
        return tag.m_128461_(key);
    }

    public static CompoundTag getCompound(CompoundTag tag, String key) {
        return tag.m_128469_(key);
    }

    public static void putUUID(CompoundTag tag, String key, UUID uuid) {
        tag.m_128362_(key, uuid);
    }

    @Nullable
    public static UUID getUUID(CompoundTag tag, String key) {
        // Checks the key first, so an absent UUID comes back as null rather than being read from a
        // missing entry.
        return tag.m_128403_(key) ? tag.m_128342_(key) : null;
    }

    public static void putBlockPos(CompoundTag tag, String key, BlockPos pos) {
        tag.m_128365_(key, NbtUtils.m_129224_(pos));
    }

    @Nullable
    public static BlockPos getBlockPos(CompoundTag tag, String key) {
        // Returns null only when the key is absent. A present entry is read back as the compound
        // that putBlockPos writes.
        return tag.m_128441_(key)
                ? NbtUtils.m_129239_(tag.m_128469_(key))
                : null;
    }

    public static int[] getIntArray(CompoundTag tag, String key) {
        return tag.m_128465_(key);
    }

    public static long getLong(CompoundTag tag, String key) {
        return tag.m_128454_(key);
    }

    public static ListTag getList(CompoundTag tag, String key, int type) {
        // The type is the element tag id, for example 8 for the string pages read in bookText.
        return tag.m_128437_(key, type);
    }

    public static CompoundTag getCompound(ListTag list, int index) {
        return list.m_128728_(index);
    }

    public static String getString(ListTag list, int index) {
        return list.m_128778_(index);
    }
}

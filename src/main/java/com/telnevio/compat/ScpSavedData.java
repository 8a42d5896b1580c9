package com.telnevio.compat;

import com.telnevio.TelneVio;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * A {@link SavedData} helper: {@code get(level, name, factory, loader)} returns the
 * per-{@link ServerLevel} instance stored under the given name, creating it with
 * {@code factory} when none exists yet.
 */
public abstract class ScpSavedData extends SavedData {

    /** Serializes this instance to a {@link CompoundTag}. */
    public abstract CompoundTag write(CompoundTag tag);

    /**
     * Cache of the {@link SavedDataType} for each name; each type is built lazily and only once.
     */
    private static final Map<String, SavedDataType<?>> TYPES = new ConcurrentHashMap<>();

    /**
     * Returns the per-{@link ServerLevel} instance of this saved data, creating it via
     * {@code factory} if it does not exist yet.
     *
     * @param level   server level whose data this belongs to
     * @param key     unique name for this data type (used for the {@link SavedDataType} id)
     * @param factory builds the default instance when none is saved yet
     * @param loader  reads the instance from saved data
     */
    @SuppressWarnings("unchecked")
    public static <T extends ScpSavedData> T get(ServerLevel level, String key, Supplier<T> factory, Function<CompoundTag, T> loader) {
        // The type is cached by name alone. A later call with the same key reuses the first
        // factory and loader, so each key must always be used with the same T, or this unchecked
        // cast fails later at the caller. Loading goes through loader, and saving calls write on a
        // fresh tag.
        SavedDataType<T> type = (SavedDataType<T>) TYPES.computeIfAbsent(key, k ->
                new SavedDataType<T>(TelneVio.id(k), factory, CompoundTag.CODEC.xmap(loader, data -> data.write(new CompoundTag())), null));
        // The level's data storage decides whether to load saved data or call factory, so the
        // instance comes from storage each time this is called.
        return level.getDataStorage().computeIfAbsent(type);
    }
}

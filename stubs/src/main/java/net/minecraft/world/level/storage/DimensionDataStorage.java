// Stand-in for Minecraft's DimensionDataStorage: keeps a level's saved data by type; saving encodes each changed one through its
// type's codec into the level's data files (tags kept in memory by id), from which a storage on the same files decodes it when first asked.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Map<SavedDataType<?>, SavedData> cache = new HashMap<>();
    private final Map<Identifier, Tag> files;

    public DimensionDataStorage(Map<Identifier, Tag> files) {
        this.files = files;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type, t -> files.containsKey(type.id())
                ? type.codec().parse(NbtOps.INSTANCE, files.get(type.id())).getOrThrow()
                : type.constructor().get());
    }

    public void saveAndJoin() {
        cache.forEach((type, data) -> {
            if (data.isDirty()) {
                files.put(type.id(), encode(type, data));
                data.setDirty(false);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T extends SavedData> Tag encode(SavedDataType<T> type, SavedData data) {
        return type.codec().encodeStart(NbtOps.INSTANCE, (T) data).getOrThrow();
    }
}

// Stand-in for Minecraft's SynchedEntityData: keeps the values defined through the builder and gives them back; packs
// them all (no dirty flags) for a client, whose copy assigns them.
package net.minecraft.network.syncher;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    private final Map<Integer, Object> values;

    private SynchedEntityData(Map<Integer, Object> values) {
        this.values = values;
    }

    /**
     * Ids here have no upper bound; the game refuses ids above 254.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        synchronized (NEXT_ID) {
            int id = firstFreeId(owner);
            NEXT_ID.put(owner, id + 1);
            return new EntityDataAccessor<>(id, serializer);
        }
    }

    private static int firstFreeId(Class<?> owner) {
        Integer next = NEXT_ID.get(owner);
        if (next != null) {
            return next;
        }
        Class<?> parent = owner.getSuperclass();
        return parent == null ? 0 : firstFreeId(parent);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!this.values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Unknown synched data id " + accessor.id());
        }
        return (T) this.values.get(accessor.id());
    }

    /**
     * Unlike the game, a set value reaches no onSyncedDataUpdated callback of the owning entity.
     */
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!this.values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Unknown synched data id " + accessor.id());
        }
        this.values.put(accessor.id(), value);
    }

    public List<DataValue<?>> packAll() {
        return this.values.entrySet().stream().<DataValue<?>>map(e -> new DataValue<>(e.getKey(), e.getValue()))
                .sorted(Comparator.comparingInt(DataValue::id)).toList();
    }

    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> value : values) {
            this.values.put(value.id(), value.value());
        }
    }

    public record DataValue<T>(int id, T value) {
    }

    public static class Builder {
        private final Map<Integer, Object> values = new HashMap<>();

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (this.values.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate synched data id " + accessor.id());
            }
            this.values.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(new HashMap<>(this.values));
        }
    }
}

// Stand-in for Minecraft's WeightedList: keeps its entries (each of weight 1); nothing draws from it; builder() is raw so the program's untyped builder chain can end in a typed list.
package net.minecraft.util.random;

import java.util.ArrayList;
import java.util.List;

public final class WeightedList<E> {
    private final List<E> entries;

    private WeightedList(List<E> entries) {
        this.entries = List.copyOf(entries);
    }

    @SuppressWarnings("rawtypes")
    public static Builder builder() {
        return new Builder<>();
    }

    public static final class Builder<E> {
        private final List<E> entries = new ArrayList<>();

        public Builder<E> add(E entry) {
            entries.add(entry);
            return this;
        }

        public WeightedList<E> build() {
            return new WeightedList<>(entries);
        }
    }
}

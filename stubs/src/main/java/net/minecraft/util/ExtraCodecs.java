// Stand-in for Minecraft's ExtraCodecs: keeps the late-bound id mapper, a map from ids to values.
package net.minecraft.util;

import java.util.HashMap;
import java.util.Map;

public final class ExtraCodecs {
    private ExtraCodecs() {
    }

    public static class LateBoundIdMapper<I, V> {
        private final Map<I, V> values = new HashMap<>();

        public LateBoundIdMapper<I, V> put(I id, V value) {
            if (values.putIfAbsent(id, value) != null) {
                throw new IllegalArgumentException("Duplicate id: " + id);
            }
            return this;
        }
    }
}

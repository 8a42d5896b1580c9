// Stand-in for Minecraft's LootParams: the context a loot table is rolled in; the builder keeps its parameters.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextKey;

import org.jetbrains.annotations.Nullable;

public class LootParams {
    /**
     * Only stores parameters, unlike Minecraft, whose builder also creates the LootParams and
     * checks them against a parameter set.
     */
    public static class Builder {
        private final ServerLevel level;
        private final Map<ContextKey<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public ServerLevel getLevel() {
            return level;
        }

        public <T> Builder withOptionalParameter(ContextKey<T> key, @Nullable T value) {
            params.put(key, value);
            return this;
        }

        @Nullable
        @SuppressWarnings("unchecked")
        public <T> T getOptionalParameter(ContextKey<T> key) {
            return (T) params.get(key);
        }
    }
}

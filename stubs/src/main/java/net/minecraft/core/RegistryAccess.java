// Stand-in for Minecraft's RegistryAccess: keeps the registries it is given and falls back to the built-in ones.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/**
 * Maps registry keys to the registries it was given.
 */
public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    /**
     * This stub returns ops unchanged, while the game wraps them in RegistryOps bound to these
     * registries.
     */
    default <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) {
        return ops;
    }

    class ImmutableRegistryAccess implements RegistryAccess {
        private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            registries.forEach(registry -> this.registries.put(registry.key(), registry));
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> registry = registries.get(key);
            if (registry == null) {
                // The game's immutable access gives empty here; this stub falls back to the
                // built-in registries.
                registry = BuiltInRegistries.REGISTRY.getValue(key.identifier());
            }
            return Optional.ofNullable((Registry<E>) registry);
        }
    }
}

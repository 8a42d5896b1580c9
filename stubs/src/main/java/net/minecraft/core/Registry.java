// Stand-in for Minecraft's Registry: keeps what is registered, by id, key, value and number, with tags read from data files.
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

/**
 * Looks entries up by id, key, value and number; the static register helpers cast to
 * MappedRegistry and register as built-in.
 */
public interface Registry<T> extends HolderGetter<T> {
    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value, RegistrationInfo.BUILT_IN);
        return value;
    }

    ResourceKey<? extends Registry<T>> key();

    @Nullable
    Identifier getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    @Nullable
    T getValue(@Nullable Identifier id);

    Optional<T> getOptional(@Nullable Identifier id);

    default Optional<T> getOptional(ResourceKey<T> key) {
        return get(key).map(Holder::value);
    }

    Holder<T> wrapAsHolder(T value);

    int size();

    @Nullable
    T byId(int id);

    Stream<T> stream();

    Lifecycle registryLifecycle();

    Optional<RegistrationInfo> registrationInfo(ResourceKey<T> key);

    Collection<Holder<T>> getTagOrEmpty(TagKey<T> tag);
}

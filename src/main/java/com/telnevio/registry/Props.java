package com.telnevio.registry;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Properties builders that already carry the registry key of the object being registered.
 *
 * <p>{@link #keyed} makes a key visible to the builders while a factory runs; {@link #current}
 * reads that key and throws if none of the requested registry is set.
 */
public final class Props {
    /**
     * Per thread, so registrations running on different threads never see each other's key.
     */
    private static final ThreadLocal<ResourceKey<?>> CURRENT = new ThreadLocal<>();

    private Props() {}

    /** Run {@code factory} with {@code id} visible to the properties builders inside it. */
    public static <R, T> Supplier<T> keyed(
            ResourceKey<? extends Registry<R>> registry, Identifier id, Supplier<T> factory) {
        return () -> {
            ResourceKey<?> previous = CURRENT.get();
            // The key is made when the returned supplier runs, not when keyed is called.
            CURRENT.set(ResourceKey.create(registry, id));
            try {
                return factory.get();
            } finally {
                // Restores the outer key rather than clearing it. This way a factory that runs
                // another keyed factory still finds its own key afterwards.
                CURRENT.set(previous);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> current(ResourceKey<? extends Registry<T>> registry) {
        ResourceKey<?> key = CURRENT.get();
        // Checking the registry stops, for example, item() inside a block factory from stamping
        // the block's id onto an item.
        if (key == null || !key.isFor(registry)) {
            throw new IllegalStateException(
                    "Properties created outside the registration of a "
                            + registry.identifier());
        }
        // The isFor check above is what makes this unchecked cast hold.
        return (ResourceKey<T>) key;
    }

    /** The key of the entity type being registered. */
    public static ResourceKey<EntityType<?>> entityKey() {
        return current(Registries.ENTITY_TYPE);
    }

    /** Properties already bearing the id of the item being registered. */
    public static Item.Properties item() {
        Item.Properties properties = new Item.Properties();
        properties.setId(current(Registries.ITEM));
        return properties;
    }

    /** {@link #item}, using the block's description id for the item's name. */
    public static Item.Properties blockItem() {
        Item.Properties properties = item();
        // The item's name comes from the block's description id rather than an item one.
        properties.useBlockDescriptionPrefix();
        return properties;
    }

    /** Block properties bearing the id of the block being registered. */
    public static BlockBehaviour.Properties block() {
        BlockBehaviour.Properties properties = BlockBehaviour.Properties.of();
        properties.setId(current(Registries.BLOCK));
        return properties;
    }
}

package com.telnevio.compat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Per-entity-class lookup maps for eye height and step height, recorded while
 * entity types and attributes are declared and read back by class.
 */
public final class LegacyEntity {
    /**
     * Keyed by exact class, so a subclass does not see its parent's entry, and a repeat call
     * overwrites the earlier value.
     */
    private static final Map<Class<?>, Float> EYES = new HashMap<>();
    private static final Map<Class<?>, Float> STEPS = new HashMap<>();

    private LegacyEntity() {}

    /** Records the eye height for this entity class, then yields the builder for chaining. */
    public static <T extends Entity> EntityType.Builder<T> eyes(Class<T> type, float eyeHeight,
            EntityType.Builder<T> builder) {
        EYES.put(type, eyeHeight);
        return builder;
    }

    /** Records a step height and resolves to {@link Attributes#STEP_HEIGHT}. */
    public static Holder<Attribute> step(Class<?> type, double height) {
        // Stored narrowed to float, so 0.6 becomes 0.6f.
        STEPS.put(type, (float) height);
        return Attributes.STEP_HEIGHT;
    }

    /**
     * Returns null for a class never recorded, so callers that unbox must check first.
     */
    public static Float eyeHeight(Class<?> type) {
        return EYES.get(type);
    }

    public static Float stepHeight(Class<?> type) {
        return STEPS.get(type);
    }
}

// Stand-in for Minecraft's EntityType: keeps its factory, category, key, size, eye height and fire immunity, and creates entities.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Holds what the builder collected and hands its factory to create. Dimensions are fixed at build
 * time. With no eye height set, the eye sits at 85% of the height, so a 1.8-tall type sees from
 * 1.53.
 */
public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final ResourceKey<EntityType<?>> key;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;

    private EntityType(Builder<T> builder, ResourceKey<EntityType<?>> key) {
        this.factory = builder.factory;
        this.category = builder.category;
        this.key = key;
        this.dimensions = new EntityDimensions(builder.width, builder.height,
                builder.eyeHeight != null ? builder.eyeHeight : builder.height * 0.85F);
        this.fireImmune = builder.fireImmune;
    }

    public static Identifier getKey(EntityType<?> type) {
        return type.key.identifier();
    }

    public T create(Level level, EntitySpawnReason reason) {
        return this.factory.create(this, level);
    }

    public Component getDescription() {
        Identifier id = this.key.identifier();
        return Component.translatable("entity." + id.getNamespace() + "." + id.getPath().replace('/', '.'));
    }

    public float getWidth() {
        return this.dimensions.width();
    }

    public float getHeight() {
        return this.dimensions.height();
    }

    public EntityDimensions getDimensions() {
        return this.dimensions;
    }

    public boolean fireImmune() {
        return this.fireImmune;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private Float eyeHeight;
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        /**
         * These three settings are dropped here, while Minecraft's builder keeps each of them on
         * the type it builds.
         */
        public Builder<T> notInPeaceful() {
            return this;
        }

        public Builder<T> clientTrackingRange(int chunks) {
            return this;
        }

        public Builder<T> updateInterval(int ticks) {
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(this, key);
        }
    }
}

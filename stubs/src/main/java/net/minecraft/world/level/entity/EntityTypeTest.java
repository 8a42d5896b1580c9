// Stand-in for Minecraft's EntityTypeTest: casts an entity to a class when it is one.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> type) {
        return entity -> type.isInstance(entity) ? type.cast(entity) : null;
    }

    T tryCast(B entity);
}

// Stand-in for Minecraft's EntityTypes: the vanilla entity types the program uses, registered under their ids.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

/**
 * Builds seven entity types with their box size and eye height, each keyed by a path in the
 * default namespace. Each is registered in the built-in entity registry as the class loads, so
 * every constant is in the registry once the class is first touched.
 */
public final class EntityTypes {
    public static final EntityType<ArmorStand> ARMOR_STAND = register(EntityType.Builder.<ArmorStand>of(ArmorStand::new, MobCategory.MISC)
            .sized(0.5F, 1.975F).eyeHeight(1.7775F).build(key("armor_stand")));
    public static final EntityType<Chicken> CHICKEN = register(EntityType.Builder.<Chicken>of(Chicken::new, MobCategory.CREATURE)
            .sized(0.4F, 0.7F).eyeHeight(0.644F).build(key("chicken")));
    public static final EntityType<Player> PLAYER = register(EntityType.Builder.<Player>of((type, level) -> null, MobCategory.MISC)
            .sized(0.6F, 1.8F).eyeHeight(1.62F).build(key("player")));
    public static final EntityType<ItemEntity> ITEM = register(EntityType.Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC)
            .sized(0.25F, 0.25F).eyeHeight(0.2125F).build(key("item")));
    public static final EntityType<Pig> PIG = register(EntityType.Builder.<Pig>of(Pig::new, MobCategory.CREATURE)
            .sized(0.9F, 0.9F).eyeHeight(0.765F).build(key("pig")));
    public static final EntityType<Wolf> WOLF = register(EntityType.Builder.<Wolf>of(Wolf::new, MobCategory.CREATURE)
            .sized(0.6F, 0.85F).eyeHeight(0.68F).build(key("wolf")));
    public static final EntityType<Zombie> ZOMBIE = register(EntityType.Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER)
            .sized(0.6F, 1.95F).eyeHeight(1.74F).build(key("zombie")));

    private EntityTypes() {
    }

    private static ResourceKey<EntityType<?>> key(String path) {
        return ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(path));
    }

    private static <T extends Entity> EntityType<T> register(EntityType<T> type) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, EntityType.getKey(type), type);
    }
}

// Stand-in for Minecraft's DamageSources: makes damage sources of the level's registered damage types; a type missing from the registry fails on use.
package net.minecraft.world.damagesource;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final RegistryAccess registries;

    public DamageSources(RegistryAccess registries) {
        this.registries = registries;
    }

    private DamageSource source(ResourceKey<DamageType> key, Entity directEntity, Entity causingEntity) {
        return new DamageSource(this.registries.lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(key), directEntity,
                causingEntity);
    }

    /**
     * A new source is looked up on every call, whereas Minecraft's DamageSources builds generic
     * and magic once in its constructor and returns the same instance.
     */
    public DamageSource generic() {
        return this.source(DamageTypes.GENERIC, null, null);
    }

    public DamageSource magic() {
        return this.source(DamageTypes.MAGIC, null, null);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return this.source(DamageTypes.MOB_ATTACK, mob, mob);
    }

    public DamageSource playerAttack(Player player) {
        return this.source(DamageTypes.PLAYER_ATTACK, player, player);
    }
}

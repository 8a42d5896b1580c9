// Stand-in for Minecraft's DamageTypes: the keys of the vanilla damage types the program and the stand-ins use; bootstrap
// registers them, as the vanilla data a server loads before the mod's.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class DamageTypes {
    public static final ResourceKey<DamageType> IN_WALL = create("in_wall");
    public static final ResourceKey<DamageType> CRAMMING = create("cramming");
    public static final ResourceKey<DamageType> DROWN = create("drown");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = create("out_of_world");
    public static final ResourceKey<DamageType> GENERIC = create("generic");
    public static final ResourceKey<DamageType> GENERIC_KILL = create("generic_kill");
    public static final ResourceKey<DamageType> MAGIC = create("magic");
    public static final ResourceKey<DamageType> MOB_ATTACK = create("mob_attack");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack");

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> create(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
    }

    /**
     * Takes a Registry here, whereas Minecraft's DamageTypes.bootstrap takes a BootstrapContext
     * and registers every vanilla damage type, not just these nine.
     */
    public static void bootstrap(Registry<DamageType> registry) {
        Registry.register(registry, IN_WALL, new DamageType("inWall", 0.0F));
        Registry.register(registry, CRAMMING, new DamageType("cramming", 0.0F));
        Registry.register(registry, DROWN, new DamageType("drown", 0.0F));
        Registry.register(registry, FELL_OUT_OF_WORLD, new DamageType("outOfWorld", 0.0F));
        Registry.register(registry, GENERIC, new DamageType("generic", 0.0F));
        Registry.register(registry, GENERIC_KILL, new DamageType("genericKill", 0.0F));
        Registry.register(registry, MAGIC, new DamageType("magic", 0.0F));
        Registry.register(registry, MOB_ATTACK, new DamageType("mob", 0.1F));
        Registry.register(registry, PLAYER_ATTACK, new DamageType("player", 0.1F));
    }
}

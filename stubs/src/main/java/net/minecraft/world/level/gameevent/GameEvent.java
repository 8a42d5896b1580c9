// Stand-in for Minecraft's GameEvent: the game events the program raises, registered with how far they carry when
// the game-event registry is made.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public record GameEvent(int notificationRadius) {
    public static final Holder.Reference<GameEvent> STEP = register("step");
    public static final Holder.Reference<GameEvent> PROJECTILE_SHOOT = register("projectile_shoot");

    public static Holder<GameEvent> bootstrap(Registry<GameEvent> registry) {
        return STEP;
    }

    private static Holder.Reference<GameEvent> register(String name) {
        return ((MappedRegistry<GameEvent>) BuiltInRegistries.GAME_EVENT).register(
                ResourceKey.create(Registries.GAME_EVENT, Identifier.withDefaultNamespace(name)), new GameEvent(16),
                RegistrationInfo.BUILT_IN);
    }

    /**
     * Carries only the source entity; the game's context also carries the affected block state.
     */
    public record Context(Entity sourceEntity) {
    }
}

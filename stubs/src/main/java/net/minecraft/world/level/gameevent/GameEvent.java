// Stand-in for Minecraft's GameEvent: the game events the program raises, with how far they carry.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;

public record GameEvent(int notificationRadius) {
    public static final Holder<GameEvent> STEP = new Holder.Direct<>(new GameEvent(16));
    public static final Holder<GameEvent> PROJECTILE_SHOOT = new Holder.Direct<>(new GameEvent(16));

    public record Context(Entity sourceEntity) {
    }
}

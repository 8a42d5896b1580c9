// Stand-in for Minecraft's PushReaction: how a piston treats a block or entity; no pistons push here.
package net.minecraft.world.level.material;

public enum PushReaction {
    POPPED,
    IMMOVEABLE,
    IGNORE_ENTITY
}

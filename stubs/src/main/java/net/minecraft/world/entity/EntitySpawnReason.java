// Stand-in for Minecraft's EntitySpawnReason: why an entity was spawned.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    EVENT,
    LOAD,
    MOB_SUMMONED,
    STRUCTURE
}

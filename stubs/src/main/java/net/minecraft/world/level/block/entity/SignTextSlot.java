// Stand-in for Minecraft's SignTextSlot: which face of a sign a text goes on.
package net.minecraft.world.level.block.entity;

public enum SignTextSlot {
    FRONT
}

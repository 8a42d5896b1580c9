// Stand-in for Minecraft's Relative: which teleport coordinates are relative; the program passes none.
package net.minecraft.world.entity;

public enum Relative {
}

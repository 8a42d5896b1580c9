// Stand-in for Minecraft's redstone Orientation: the direction a neighbour update travels; never given here.
package net.minecraft.world.level.redstone;

public final class Orientation {
    private Orientation() {}
}

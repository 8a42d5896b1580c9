// Stand-in for Minecraft's PathComputationType: the kind of path a mob looks for; no pathfinding.
package net.minecraft.world.level.pathfinder;

public enum PathComputationType {
    LAND
}

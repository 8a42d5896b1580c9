// Stand-in for Minecraft's DimensionType: keeps whether a dimension has a ceiling and its block height range.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasCeiling, int minY, int height) {
}

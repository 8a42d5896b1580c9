// Stand-in for Minecraft's WorldGenLevel: the level structure pieces are placed in.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
}

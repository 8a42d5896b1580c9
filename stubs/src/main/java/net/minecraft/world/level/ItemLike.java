// Stand-in for Minecraft's ItemLike: anything that names an item.
package net.minecraft.world.level;

public interface ItemLike {
}

// Stand-in for Minecraft's ItemCooldowns: declared only, so that the player stand-in compiles.
package net.minecraft.world.item;

public class ItemCooldowns {
}

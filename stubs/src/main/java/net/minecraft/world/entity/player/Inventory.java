// Stand-in for Minecraft's Inventory: declared only, so that the entity and item stand-ins compile.
package net.minecraft.world.entity.player;

public class Inventory {
}

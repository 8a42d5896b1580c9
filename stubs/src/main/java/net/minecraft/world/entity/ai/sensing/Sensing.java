// Stand-in for Minecraft's Sensing: declared only, so that the entity and item stand-ins compile.
package net.minecraft.world.entity.ai.sensing;

public class Sensing {
}

// Stand-in for Minecraft's AttributeInstance: declared only, so that the entity and item stand-ins compile.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
}

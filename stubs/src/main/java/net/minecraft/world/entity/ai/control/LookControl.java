// Stand-in for Minecraft's LookControl: declared only, so that the entity and item stand-ins compile.
package net.minecraft.world.entity.ai.control;

public class LookControl {
}

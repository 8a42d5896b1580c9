// Stand-in for Minecraft's PathNavigation: declared only, so that the entity and item stand-ins compile.
package net.minecraft.world.entity.ai.navigation;

public abstract class PathNavigation {
}

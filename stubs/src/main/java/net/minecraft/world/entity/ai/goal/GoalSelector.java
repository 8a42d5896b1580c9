// Stand-in for Minecraft's GoalSelector: declared only, so that the entity and item stand-ins compile.
package net.minecraft.world.entity.ai.goal;

public class GoalSelector {
}

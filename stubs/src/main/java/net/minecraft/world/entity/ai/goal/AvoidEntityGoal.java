// Stand-in for Minecraft's AvoidEntityGoal: walks a mob away from entities it fears; no pathfinding (no place away is found), so it never starts.
package net.minecraft.world.entity.ai.goal;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDistance, double walkSpeedModifier,
            double sprintSpeedModifier, Predicate<LivingEntity> avoidPredicate) {
    }

    @Override
    public boolean canUse() {
        return false;
    }
}

// Stand-in for Minecraft's FloatGoal: keeps a mob afloat in water or lava; the stand-in has no fluids, so it never starts.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    public FloatGoal(Mob mob) {
    }

    @Override
    public boolean canUse() {
        return false;
    }
}

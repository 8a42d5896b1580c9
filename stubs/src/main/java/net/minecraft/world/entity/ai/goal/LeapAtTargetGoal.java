// Stand-in for Minecraft's LeapAtTargetGoal: from the ground, now and then jumps its mob at a target 2 to 4 blocks away.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LeapAtTargetGoal extends Goal {
    private final Mob mob;
    private final float yd;
    private LivingEntity target;

    public LeapAtTargetGoal(Mob mob, float yd) {
        this.mob = mob;
        this.yd = yd;
        this.setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // A mob that is carrying a rider is not refused, unlike Minecraft, which never leaps then.
        this.target = this.mob.getTarget();
        if (this.target == null || !this.mob.onGround()) {
            return false;
        }
        double distance = this.mob.distanceToSqr(this.target);
        return distance >= 4.0 && distance <= 16.0 && this.mob.getRandom().nextInt(3) == 0;
    }

    @Override
    public boolean canContinueToUse() {
        return !this.mob.onGround();
    }

    @Override
    public void start() {
        Vec3 motion = this.mob.getDeltaMovement();
        Vec3 toward = new Vec3(this.target.getX() - this.mob.getX(), 0.0, this.target.getZ() - this.mob.getZ());
        if (toward.lengthSqr() > 1.0E-7) {
            toward = toward.normalize().scale(0.4).add(motion.scale(0.2));
        }
        this.mob.setDeltaMovement(toward.x, this.yd, toward.z);
    }
}

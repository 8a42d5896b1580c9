// Stand-in for Minecraft's NearestAttackableTargetGoal: now and then picks the nearest stored entity of a class that its conditions allow, as its mob's target.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    private final TargetingConditions.Selector selector;
    protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
            boolean mustReach, TargetingConditions.Selector selector) {
        // mustReach is ignored, unlike Minecraft, which can then require a path to the target.
        super(mob, mustSee);
        this.targetType = targetType;
        this.randomInterval = (randomInterval + 1) / 2;
        this.selector = selector;
        this.setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (this.randomInterval > 0 && this.mob.getRandom().nextInt(this.randomInterval) != 0) {
            return false;
        }
        this.findTarget();
        return this.target != null;
    }

    protected void findTarget() {
        this.target = null;
        if (!(this.mob.level() instanceof ServerLevel level)) {
            return;
        }
        double range = this.getFollowDistance();
        TargetingConditions conditions = TargetingConditions.forCombat().range(range).selector(this.selector);
        if (!this.mustSee) {
            conditions.ignoreLineOfSight();
        }
        // Nearness is measured from the mob's feet, unlike Minecraft, which measures from the
        // mob's eyes.
        this.target = level.getEntitiesOfClass(this.targetType, this.mob.getBoundingBox().inflate(range, 4.0, range),
                        candidate -> conditions.test(level, this.mob, candidate))
                .stream().min(Comparator.comparingDouble(this.mob::distanceToSqr)).orElse(null);
    }

    @Override
    public void start() {
        this.mob.setTarget(this.target);
        super.start();
    }
}

// Stand-in for Minecraft's HurtByTargetGoal: targets whoever last hurt its mob, unless of an ignored class; may alert nearby mobs of its class.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    private boolean alertSameType;
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        this.setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = this.mob.getLastHurtByMob();
        // No universal anger game rule is checked, unlike Minecraft, where that rule stops this
        // goal from targeting players.
        if (attacker == null || this.mob.getLastHurtByMobTimestamp() == this.timestamp
                || !(this.mob.level() instanceof ServerLevel level)) {
            return false;
        }
        for (Class<?> ignored : this.toIgnoreDamage) {
            if (ignored.isInstance(attacker)) {
                return false;
            }
        }
        return TargetingConditions.forCombat().ignoreLineOfSight().test(level, this.mob, attacker);
    }

    public HurtByTargetGoal setAlertOthers() {
        this.alertSameType = true;
        return this;
    }

    @Override
    public void start() {
        LivingEntity attacker = this.mob.getLastHurtByMob();
        this.mob.setTarget(attacker);
        this.targetMob = attacker;
        this.timestamp = this.mob.getLastHurtByMobTimestamp();
        if (this.alertSameType) {
            double range = this.getFollowDistance();
            for (Mob other : this.mob.level().getEntitiesOfClass(this.mob.getClass(),
                    this.mob.getBoundingBox().inflate(range, 10.0, range))) {
                // Allied mobs and mobs tamed by another owner are alerted too, unlike Minecraft,
                // which skips them.
                if (other != this.mob && other.getTarget() == null && !other.isSpectator()) {
                    other.setTarget(attacker);
                }
            }
        }
        super.start();
    }
}

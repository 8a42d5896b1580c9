// Stand-in for Minecraft's TargetingConditions: whether a mob may pick an entity as a target (alive, seen, in range, passing the selector).
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class TargetingConditions {
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    private Selector selector;

    private TargetingConditions() {
    }

    public static TargetingConditions forCombat() {
        return new TargetingConditions();
    }

    public TargetingConditions range(double range) {
        this.range = range;
        return this;
    }

    public TargetingConditions ignoreLineOfSight() {
        this.checkLineOfSight = false;
        return this;
    }

    public TargetingConditions selector(Selector selector) {
        this.selector = selector;
        return this;
    }

    public boolean test(ServerLevel level, LivingEntity attacker, LivingEntity target) {
        if (target == attacker || !target.isAlive() || target.isSpectator() || target.isInvulnerable()) {
            return false;
        }
        if (target instanceof Player player && player.getAbilities().invulnerable) {
            return false;
        }
        if (this.selector != null && !this.selector.test(target, level)) {
            return false;
        }
        if (attacker == null) {
            return true;
        }
        // Distance here is compared with the bare range; in the game the range is first scaled by
        // how visible the target is, for example when it is invisible.
        if (this.range >= 0.0 && attacker.distanceToSqr(target) > this.range * this.range) {
            return false;
        }
        return !this.checkLineOfSight || !(attacker instanceof Mob mob) || mob.getSensing().hasLineOfSight(target);
    }

    @FunctionalInterface
    public interface Selector {
        boolean test(LivingEntity target, ServerLevel level);
    }
}

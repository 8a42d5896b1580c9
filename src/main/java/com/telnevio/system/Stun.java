/*
 * Stuns a living entity with slowness amplifier 6 and weakness amplifier 2 for a tick duration,
 * clears a mob's target and path, and makes staff cower; isStunned detects the stun by that
 * slowness strength.
 */
package com.telnevio.system;

import com.telnevio.Compat;
import com.telnevio.entity.Scp682Entity;
import com.telnevio.entity.StaffEntity;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Stun: heavy slowness and weakness; mobs lose their target and stop moving. */
public final class Stun {
    private Stun() {}

    public static int apply(LivingEntity target, int ticks) {
        if (target instanceof Scp682Entity) {
            // Integer halving, so 15 ticks becomes 7; the returned value is the duration actually
            // applied.
            ticks /= 2; // 682 is stunned for half as long
        }
        target.addEffect(new MobEffectInstance(Compat.slowness(), ticks, 6, false, true));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ticks, 2, false, true));
        if (target instanceof Mob mob) {
            mob.setTarget(null);
            mob.getNavigation().stop();
        }
        if (target instanceof StaffEntity staff) {
            staff.cowerFor(ticks);
        }
        return ticks;
    }

    public static boolean isStunned(LivingEntity target) {
        MobEffectInstance slow = target.getEffect(Compat.slowness());
        // Any slowness at amplifier 6 or above counts as stunned, whatever applied it.
        return slow != null && slow.getAmplifier() >= 6;
    }
}

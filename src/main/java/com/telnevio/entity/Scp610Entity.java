/*
 * Defines a fast, low-health melee monster whose landed bites play an attack animation and sound,
 * then infect a living target with wither and hunger. When a bite leaves the victim dead, spread
 * places a new SCP-610 at the victim's block, unless CAP or more are already alive in the
 * surrounding cube. infect and spread are static and take the victim, source and world as
 * arguments instead of reading this entity. Targeting and animation follow the same layering as
 * SCP-427-1: revenge first, then eligible players, then living StaffEntity in territory.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * SCP-610, "The Flesh That Hates." A fast, fragile mass of flesh.
 *
 * Its bite infects: victims suffer wither and hunger. A victim killed by the bite
 * spawns a new SCP-610 where it fell, unless too many are already alive nearby
 * (CAP within CAP_RADIUS).
 */
public class Scp610Entity extends ScpEntity {
    /** Maximum living SCP-610 within CAP_RADIUS before spreading stops. */
    public static final int CAP = 6;
    /**
     * Added to every side of the unit box at the spawn block, so the counted region is a 49 by 49
     * by 49 block cube centered there, not a sphere.
     */
    public static final double CAP_RADIUS = 24.0;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp610.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp610.walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.scp610.attack");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp610.death");

    public Scp610Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 30.0)
            .add(Attributes.MOVEMENT_SPEED, 0.27)
            .add(Attributes.FOLLOW_RANGE, 28.0)
            .add(Attributes.ATTACK_DAMAGE, 5.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Speed modifier 1.15 makes it close in faster than its base speed while chasing. true
        // keeps pursuit going without line of sight.
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.15, true));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
            (p, l) -> p instanceof Player pl && isPrey(pl) && isInTerritory(pl)));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, StaffEntity.class, 10, true, false,
            (e, l) -> e instanceof StaffEntity s && s.isAlive() && isInTerritory(s)));
    }

    @Override
    public boolean doHurtTarget(ServerLevel serverLevel, Entity target) {
        // Effects, sound and spreading all wait on a landed hit; a miss leaves the target
        // untouched.
        boolean hit = super.doHurtTarget(serverLevel, target);
        if (hit) {
            playTriggered("action", "attack");
            // Pitch is drawn between 0.9 and 1.1 so repeated bites do not sound identical.
            playSound(ModSounds.SCP610_BITE.get(), 1.0f, 0.9f + getRandom().nextFloat() * 0.2f);
            if (target instanceof LivingEntity victim) {
                // Infection is applied before the death check, even when this hit already killed
                // the victim.
                infect(victim, this);
                // If the bite finished them, their death seeds a new one from where they fell.
                if (!victim.isAlive() && level() instanceof ServerLevel sl) {
                    // Uses the victim's block position, not this entity's, so the new one appears
                    // where the victim fell.
                    spread(sl, victim.blockPosition());
                }
            }
        }
        return hit;
    }

    // --- Contagion --------------------------------------------------------

    public static void infect(LivingEntity victim, Entity source) {
        // Wither at amplifier 0 (level I) for 80 ticks, about 4 seconds. The source is passed so
        // the effect is attributed to the biter.
        victim.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 0), source);
        // Hunger at amplifier 1 (level II) for 200 ticks, 10 seconds, outlasting the wither.
        victim.addEffect(new MobEffectInstance(MobEffects.HUNGER, 200, 1), source);
    }

    // --- Reproduction -----------------------------------------------------

    /**
     * Spawn a new SCP-610 at pos, unless CAP or more are already alive within CAP_RADIUS.
     * Returns the new entity, or null if none was spawned.
     */
    public static Scp610Entity spread(ServerLevel level, BlockPos pos) {
        // Counts only living SCP-610, so ones still playing their death animation are ignored, and
        // the biter itself counts when inside the cube. Example: with 5 alive nearby the check
        // passes and the spawn makes 6, so the next death in range returns null.
        if (level.getEntitiesOfClass(Scp610Entity.class, new AABB(pos).inflate(CAP_RADIUS),
                Entity::isAlive).size() >= CAP) return null;

        Scp610Entity flesh = Compat.create(ModEntities.SCP610.get(), level);
        // Creation can yield null, in which case nothing is placed, shown or played.
        if (flesh == null) return null;
        // Centers on the block horizontally at its floor height, with a random yaw from 0 up to
        // 360 degrees and level pitch.
        Compat.moveTo(flesh, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360f, 0);
        level.addFreshEntity(flesh);
        // Twelve particles spread 0.4 by 0.3 by 0.4 around a point 0.6 above the block floor mark
        // the new arrival.
        level.sendParticles(ParticleTypes.DAMAGE_INDICATOR,
            pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5, 12, 0.4, 0.3, 0.4, 0.1);
        level.playSound(null, pos, ModSounds.SCP610_SPREAD.get(), SoundSource.HOSTILE, 1.2f, 0.8f);
        return flesh;
    }

    @Override
    public float sanityPressure() {
        // Lower than SCP-427-1's 0.9.
        return 0.7f;
    }

    @Override
    protected int deathDuration() {
        return 20;
    }

    @Override protected SoundEvent getAmbientSound() { return ModSounds.SCP610_SQUELCH.get(); }
    @Override public int getAmbientSoundInterval() { return 120; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return ModSounds.SCP610_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModSounds.SCP610_DEATH.get(); }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Death takes precedence over movement, with a 4-tick blend between states.
        controllers.add(new AnimationController(this, "body", 4, state -> {
            if (isDeadOrDying()) return state.setAndContinue(DEATH);
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // Always-stopped controller that runs only when doHurtTarget triggers its "attack"
        // animation.
        controllers.add(new AnimationController(this, "action", 0, state -> PlayState.STOP)
            .triggerableAnim("attack", ATTACK));
    }
}

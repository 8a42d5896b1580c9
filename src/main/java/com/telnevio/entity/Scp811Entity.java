/*
 * A hostile mob that wanders, targets players, spits acid at mid range and regenerates while wet.
 * Its goal selector ranks SpitGoal above melee. When SpitGoal starts, it calls spitAt, which sets
 * a cooldown counter that tick counts down on the server, and canSpit reads that counter to allow
 * the next spit. Melee hits pass through doHurtTarget, which adds poison. Spits and hits fire
 * one-shot animations on the "action" controller, while the "body" controller loops walk, idle or
 * death.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;
import com.telnevio.registry.ModTags;

import java.util.EnumSet;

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
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * SCP-811. It wanders, spits acid at range and regenerates while wet.
 */
public class Scp811Entity extends ScpEntity {
    /**
     * Ticks between spits; tick lowers the counter once per server tick, so 60 is three seconds at
     * 20 ticks per second.
     */
    public static final int SPIT_COOLDOWN = 60;
    /**
     * Distance band in blocks checked by SpitGoal.canUse; below 3 blocks the spit goal never
     * starts and the lower-priority goals act instead.
     */
    public static final double SPIT_MIN = 3.0;
    public static final double SPIT_MAX = 16.0;
    /**
     * Damage passed to Compat.hurt for one spit, before any poison or slowness is added.
     */
    public static final float SPIT_DAMAGE = 4.0f;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp811.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp811.walk");
    private static final RawAnimation SPIT = RawAnimation.begin().thenPlay("animation.scp811.spit");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.scp811.attack");
    /**
     * Played once and held, so the dying body keeps its last death pose.
     */
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp811.death");

    /**
     * Ticks left before the next spit; zero or less means ready.
     */
    private int spitCooldown;

    public Scp811Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 12;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)            // STATUS: 40 HP
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win: FloatGoal keeps it afloat, and SpitGoal at 2 is tried before melee at
        // 3 whenever the target is in spit range.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new SpitGoal());
        this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.0, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The true argument makes the search need line of sight, and 10 sets how rarely it runs;
        // players must also pass isPrey and isInTerritory.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                (p, level) -> p instanceof Player player && isPrey(player) && isInTerritory(player)));
    }

    public boolean canSpit() {
        return this.spitCooldown <= 0;
    }

    /** Spit acid at the target: a particle trail plus acid damage. */
    public boolean spitAt(LivingEntity target) {
        // Off the server or during the cooldown this returns false and changes nothing.
        if (!(this.level() instanceof ServerLevel server) || !canSpit()) return false;
        // The cooldown is spent before damage is tried, so a spit that deals no damage still costs
        // the full 60 ticks.
        this.spitCooldown = SPIT_COOLDOWN;
        playTriggered("action", "spit");
        // Pitch is randomised between 0.9 and 1.1.
        server.playSound(null, this.getX(), this.getY(), this.getZ(),
                ModSounds.SCP811_SPIT.get(), SoundSource.HOSTILE, 1.2f, 0.9f + this.getRandom().nextFloat() * 0.2f);
        // Particle trail from the eyes to the target.
        Vec3 from = this.getEyePosition();
        // Aims 0.4 blocks below the target's eyes, toward the upper body.
        Vec3 to = target.getEyePosition().subtract(0, 0.4, 0);
        Vec3 step = to.subtract(from);
        // Two particle points per block, at least four: a target 10 blocks away gives 20 points,
        // and one 1.5 blocks away gives max(4, 3) = 4.
        int points = (int) Math.max(4, step.length() * 2.0);
        // Starting at i = 1 puts no point at the mouth, and the last point, i = points, lands
        // exactly on the aim point.
        for (int i = 1; i <= points; i++) {
            Vec3 p = from.add(step.scale((double) i / points));
            server.sendParticles(ParticleTypes.ITEM_SLIME, p.x, p.y, p.z, 2, 0.05, 0.05, 0.05, 0);
        }
        // Burst at the aim point marks the impact.
        server.sendParticles(ParticleTypes.SNEEZE, to.x, to.y, to.z, 10, 0.25, 0.25, 0.25, 0.02);

        // Damage is applied directly rather than by a projectile, so nothing between the two
        // blocks it; only SpitGoal checks hasLineOfSight beforehand.
        DamageSource source = Compat.damage(this.level(), ModTags.ACID, this);
        // Poison, slowness and a true result follow only when Compat.hurt returns true; otherwise
        // the spit only shows particles and sound.
        if (Compat.hurt(target, source, SPIT_DAMAGE)) {
            // Acid burn: poison and slowness.
            target.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0), this);
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 0), this);
            return true;
        }
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // Cooldown and regeneration run only on the server and stop once the mob is dying.
        if (!this.level().isClientSide() && !isDeadOrDying()) {
            if (this.spitCooldown > 0) this.spitCooldown--;
            // Every 20th tick while in water or rain and hurt, it heals 1 point, about 1 HP per
            // second, so going from 20 to 40 HP takes 20 wet seconds.
            if (this.tickCount % 20 == 0 && Compat.isInWaterOrRain(this) && this.getHealth() < this.getMaxHealth()) {
                this.heal(1.0f);
            }
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Extra effects depend on the base melee hit landing.
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            playTriggered("action", "attack");
            if (target instanceof LivingEntity living) {
                // Melee poison lasts 60 ticks, shorter than the 100 ticks from a spit.
                living.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0), this);
            }
        }
        return hit;
    }

    @Override public float sanityPressure() { return 0.6f; }
    @Override protected int deathDuration() { return 24; }

    @Override protected SoundEvent getAmbientSound() { return ModSounds.SCP811_GURGLE.get(); }
    @Override public int getAmbientSoundInterval() { return 140; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return ModSounds.SCP811_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModSounds.SCP811_DEATH.get(); }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Picks death while dying, otherwise walk or idle by movement; 4 is the controller's
        // transition length.
        controllers.add(new AnimationController<>(this, "body", 4, state -> {
            if (isDeadOrDying()) return state.setAndContinue(DEATH);
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // Plays nothing by itself and runs only the animations fired through playTriggered under
        // the names spit and attack.
        controllers.add(new AnimationController<Scp811Entity>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("spit", SPIT)
                .triggerableAnim("attack", ATTACK));
    }

    /** Spits at the target from range; claims the look control while starting. */
    class SpitGoal extends Goal {
        SpitGoal() {
            // Claims only look control while the spit starts.
            this.setFlags(EnumSet.of(Goal.Flag.LOOK));
        }
        @Override public boolean canUse() {
            LivingEntity target = Scp811Entity.this.getTarget();
            if (target == null || !target.isAlive() || !Scp811Entity.this.canSpit()) return false;
            double d = Scp811Entity.this.distanceTo(target);
            // Starts only when the target is visible and between 3 and 16 blocks away, both ends
            // included.
            return d >= SPIT_MIN && d <= SPIT_MAX && Scp811Entity.this.hasLineOfSight(target);
        }
        /**
         * Each activation spits at most once; the cooldown spaces activations out.
         */
        @Override public boolean canContinueToUse() { return false; } // fire and forget
        @Override public void start() {
            LivingEntity target = Scp811Entity.this.getTarget();
            // The target may have been cleared between canUse and start.
            if (target == null) return;
            // The trail is worked out from both eye positions straight away, so this head turn
            // does not change where the spit goes.
            Scp811Entity.this.getLookControl().setLookAt(target, 60.0f, 60.0f);
            Scp811Entity.this.spitAt(target);
        }
    }
}

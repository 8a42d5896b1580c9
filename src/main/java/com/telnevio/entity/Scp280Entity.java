/*
 * A hostile mob whose strength follows the light around it. On the server, once every 20 ticks,
 * tick calls adaptToLight, which asks inDarkness and rewrites the base attack damage and movement
 * speed attributes to either the dark or the light constants. In light, adaptToLight also deals 1
 * damage from an acid-tagged source, puffs smoke and has a one-in-three chance to drop its target.
 * The player-targeting goal checks inDarkness as well, so new prey is only picked up while it is
 * dark, though HurtByTargetGoal still retaliates in light. Each successful melee hit triggers the
 * "attack" clip on the action controller and a hiss.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;
import com.telnevio.registry.ModTags;
import com.telnevio.system.Facility;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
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

/**
 * SCP-280. A darkness stalker that only hunts while it is dark: fast and
 * deadly in the dark, slow and weak in light, where the light also burns it.
 */
public class Scp280Entity extends ScpEntity {

    public Scp280Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 20;
    }

    /**
     * Inclusive upper bound on raw brightness that still counts as dark: a brightness of 5 is
     * dark, 6 is light.
     */
    public static final int DARK_LIGHT = 5;
    public static final double DARK_DAMAGE = 9.0;
    public static final double LIGHT_DAMAGE = 2.0;
    /**
     * createAttributes starts from these dark values, so the mob keeps full dark strength until
     * adaptToLight first runs.
     */
    public static final double DARK_SPEED = 0.36;
    public static final double LIGHT_SPEED = 0.18;

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 50.0)
                .add(Attributes.MOVEMENT_SPEED, DARK_SPEED)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ATTACK_DAMAGE, DARK_DAMAGE);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // The 1.1 is a multiplier on the current movement speed attribute, so chase speed also
        // drops to about 0.198 once LIGHT_SPEED (0.18) is applied.
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.1, true));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Only hunts prey inside its territory, and only while it is dark.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<Player>(this, Player.class,
                10, true, false, (p, lvl) -> p instanceof Player pl
                        && isPrey(pl) && isInTerritory(pl) && inDarkness()));
    }

    /** Whether the dark is currently working in her favour. */
    public boolean inDarkness() {
        // A power cut at its block counts as dark whatever the brightness. Otherwise the highest
        // local raw brightness at its block position must be at most DARK_LIGHT.
        return Facility.isPowerCut(level(), blockPosition())
                || level().getMaxLocalRawBrightness(blockPosition()) <= DARK_LIGHT;
    }

    /**
     * Re-tune to the surroundings: deadly and fast in the dark, sluggish and WEAK
     * in light — and light burns her. Returns whether it is dark.
     */
    public boolean adaptToLight() {
        // Light is sampled once, so the damage value, the speed value and the burn below all act
        // on the same reading.
        boolean dark = inDarkness();
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(dark ? DARK_DAMAGE : LIGHT_DAMAGE);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(dark ? DARK_SPEED : LIGHT_SPEED);
        // The burn, the smoke and the target loss happen only on a ServerLevel and only in light.
        // Returning to dark stops them at the next 20-tick check.
        if (!dark && level() instanceof ServerLevel sl) {
            // light is pure poison to her — a slow burn for standing in the open
            Compat.hurt(this, Compat.damage(level(), ModTags.ACID, null), 1.0f);
            sl.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 1.5, getZ(),
                    4, 0.3, 0.8, 0.3, 0.01);
            // dazed in the light — she may lose her target while burning
            if (getTarget() != null && getRandom().nextInt(3) == 0) {
                setTarget(null);
            }
        }
        return dark;
    }

    @Override
    public void tick() {
        super.tick();
        // Runs when tickCount is a multiple of 20 and the mob is not dying, so the light burn
        // deals at most 1 damage per 20 ticks.
        if (!level().isClientSide() && !isDeadOrDying() && tickCount % 20 == 0) {
            adaptToLight();
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // The clip and the hiss play only when the base melee hit lands. The pitch falls in the
        // range 0.9 to 1.1.
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            playTriggered("action", "attack");
            playSound(ModSounds.SCP280_HISS.get(), 1.0f, 0.9f + getRandom().nextFloat() * 0.2f);
        }
        return hit;
    }

    /* --- pressure: pure dread --- */
    @Override
    public float sanityPressure() {
        return 1.0f;
    }

    @Override
    protected int deathDuration() {
        return 20;
    }

    /* --- sound --- */

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.SCP280_BREATH.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        return 160;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.SCP280_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.SCP280_DEATH.get();
    }

    /* --- animation --- */

    private static final RawAnimation IDLE = RawAnimation.begin()
            .thenLoop("animation.scp280.idle");
    private static final RawAnimation WALK = RawAnimation.begin()
            .thenLoop("animation.scp280.walk");
    private static final RawAnimation ATTACK = RawAnimation.begin()
            .thenPlay("animation.scp280.attack");
    private static final RawAnimation DEATH = RawAnimation.begin()
            .thenPlayAndHold("animation.scp280.death");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController(this, "body", 4, state -> {
            // Death is checked first so that the held death clip replaces walk or idle for as long
            // as the mob is dying.
            if (isDeadOrDying()) return state.setAndContinue(DEATH);
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // This controller always returns STOP, so it plays nothing unless playTriggered("action",
        // "attack") fires the named clip.
        controllers.add(new AnimationController(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK));
    }
}

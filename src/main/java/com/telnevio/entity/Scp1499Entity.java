/*
 * A slow melee monster built from stock goals: MeleeAttackGoal closes on whatever the target goals
 * pick, in order revenge first, then players passing isPrey and isInTerritory, then StaffEntity
 * inside the territory. A landed hit in doHurtTarget triggers the attack animation and a sound and
 * adds blindness and slowness to a living victim. The other overrides set its sanity pressure,
 * flicker radius and chance, death duration, sounds and animation.
 */
package com.telnevio.entity;

import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * SCP-1499 entity. A slow, tough melee hunter that targets players and staff
 * inside its territory; its hits blind and slow the victim.
 */
public class Scp1499Entity extends ScpEntity {

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp1499.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp1499.walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.scp1499.attack");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp1499.death");

    public Scp1499Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 20;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Speed 1.15 while chasing; false means it stops chasing a target it can no longer see.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15, false));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Passing ScpEntity.class means damage from other ScpEntity mobs doesn't make them its
        // target.
        targetSelector.addGoal(1, new HurtByTargetGoal(this, ScpEntity.class));
        // Unlike the player rule in Scp1471Entity, this one needs the player to be visible.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                (entity, level) -> entity instanceof Player p && isPrey(p) && isInTerritory(p)));
        // Staff inside its territory are fair game too.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, StaffEntity.class, 10, true, false,
                (target, level) -> isInTerritory(target)));
    }

    @Override
    public float sanityPressure() {
        return 1.0F;
    }

    @Override
    protected int flickerRadius() {
        return 7;
    }

    @Override
    protected float flickerChance() {
        return 0.2F;
    }

    @Override
    protected int deathDuration() {
        return 32;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            // Triggers the one-shot attack animation on the "action" controller set up in
            // registerControllers.
            playTriggered("action", "attack");
            playSound(ModSounds.SCP049_2_ATTACK.get(), 1.0F, 0.6F + getRandom().nextFloat() * 0.15F);
            if (target instanceof LivingEntity living) {
                // Blindness lasts 60 ticks at level I; slowness lasts 80 ticks at amplifier 1,
                // which is level II.
                living.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0));
                living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 1));
            }
        }
        return hit;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.SCP966_HUM.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        return 200;
    }

    @Override
    public float getVoicePitch() {
        // Voice pitch varies per sound between 0.55 and 0.65.
        return 0.55F + getRandom().nextFloat() * 0.1F;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.SCP966_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.SCP049_2_DEATH.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(ModSounds.SCP049_STEP.get(), 0.25F, 0.5F + getRandom().nextFloat() * 0.1F);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Death wins over movement, so the held death pose plays for the whole deathDuration.
        controllers.add(new AnimationController<>(this, "body", 5, state -> {
            if (isDeadOrDying()) return state.setAndContinue(DEATH);
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // This controller only plays the "attack" animation that doHurtTarget triggers.
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK));
    }
}

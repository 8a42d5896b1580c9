/*
 * Small hostile SCP mob with fixed base attributes that mutate can reroll. Its leap and melee
 * goals act on a target chosen by the target selector. First choice is whatever hurt it, ignoring
 * hits from other Scp0192Entity; second is the nearest player that passes isPrey and
 * isInTerritory. A landed hit triggers the attack animation on the action controller, while the
 * body controller switches between the death, walk and idle loops.
 */
package com.telnevio.entity;

import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.AnimationState;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** SCP-019-2: small hostile that hunts players within its territory; its stats can be randomized. */
public class Scp0192Entity extends ScpEntity {

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp019_2.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp019_2.walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.scp019_2.attack");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp019_2.death");

    public Scp0192Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        this.xpReward = 6;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0);
    }

    /**
     * Rerolls the base stats, then refills health: max health 6 to 16, speed 0.26 to just under
     * 0.38, and damage 2 to 5. For example, rolls of 4, 0.5 and 1 give 10 health, 0.32 speed and 3
     * damage, the same as the createAttributes defaults.
     */
    public void mutate(RandomSource random) {
        AttributeInstance health = getAttribute(Attributes.MAX_HEALTH);
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        AttributeInstance damage = getAttribute(Attributes.ATTACK_DAMAGE);
        // Each null check skips an attribute the entity lacks; createAttributes registers all
        // three.
        if (health != null) {
            health.setBaseValue(6.0 + random.nextInt(11));
        }
        if (speed != null) {
            speed.setBaseValue(0.26 + random.nextDouble() * 0.12);
        }
        if (damage != null) {
            damage.setBaseValue(2.0 + random.nextInt(4));
        }
        // Runs after the new maximum is set, so the entity starts at full rerolled health.
        setHealth(getMaxHealth());
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Leaping at priority 2 outranks melee at 3, so an attack can open with a jump.
        goalSelector.addGoal(2, new LeapAtTargetGoal(this, 0.35F));
        // The false flag means the melee goal does not keep chasing a target it can no longer see.
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.1, false));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Retaliates against attackers, but the class argument makes it ignore damage from other
        // Scp0192Entity.
        targetSelector.addGoal(1, new HurtByTargetGoal(this, Scp0192Entity.class));
        // Searches on about one tick in ten, needs line of sight but no reachable path, and
        // accepts only players that pass both isPrey and isInTerritory.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                (entity, level) -> entity instanceof Player player && isPrey(player) && isInTerritory(player)));
    }

    @Override
    public float sanityPressure() {
        return 0.5F;
    }

    @Override
    protected int deathDuration() {
        return 20;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // The animation is triggered only when the hit lands, so a miss shows no attack.
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            playTriggered("action", "attack");
        }
        return hit;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.SCP019_2_CHITTER.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        // One chitter every 120 ticks, which is six seconds at 20 ticks per second.
        return 120;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.SCP019_2_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.SCP019_2_DEATH.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Reuses the SCP-049 step sound at low volume 0.10 and a pitch between 1.6 and 1.9.
        playSound(ModSounds.SCP049_STEP.get(), 0.10F, 1.6F + getRandom().nextFloat() * 0.3F);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Body controller with a 4-tick transition. The death check comes first, so a dying entity
        // holds DEATH rather than walking or idling.
        controllers.add(new AnimationController<>(this, "body", 4, state -> {
            if (isDeadOrDying()) {
                return state.setAndContinue(DEATH);
            }
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // This controller stays stopped until doHurtTarget triggers attack. Its 0-tick transition
        // starts the strike at once.
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK));
    }
}

/*
 * A hostile mob that leaps at its target from mid range and otherwise fights in melee. It targets
 * players that pass isPrey and isInTerritory and either carry an SCP-860 item or stand within 24
 * blocks. PounceGoal ranks above melee and calls pounce when the mob is grounded and the target is
 * visible and 4 to 11 blocks away. pounce sets a velocity and a cooldown that tick counts down.
 * Leaps and landed hits fire one-shot animations on the action controller, beside a looping body
 * controller.
 */
package com.telnevio.entity;

import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.ModSounds;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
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
 * SCP-860-2. Hunts players inside its territory who carry SCP-860, or anyone within
 * 24 blocks, and pounces at them from range.
 */
public class Scp8602Entity extends ScpEntity {
    /**
     * Ticks between leaps; tick lowers the counter on client and server alike.
     */
    public static final int POUNCE_COOLDOWN = 80;
    /**
     * Range band in blocks checked by PounceGoal.canUse.
     */
    public static final double POUNCE_MIN = 4.0;
    public static final double POUNCE_MAX = 11.0;
    public static final double SCENT_RANGE = 64.0;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp860_2.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp860_2.walk");
    private static final RawAnimation POUNCE = RawAnimation.begin().thenPlay("animation.scp860_2.pounce");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.scp860_2.attack");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp860_2.death");

    /**
     * Ticks until the next leap; zero or less means ready.
     */
    private int pounceCooldown;

    public Scp8602Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 30;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 90.0)           // STATUS: 90 HP
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.ATTACK_DAMAGE, 10.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new PounceGoal());
        this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.2, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Attackers are targeted first; the player search below passes false for line of sight, so
        // it can pick players behind walls, and its 576 is 24 blocks squared, compared against
        // squared distance.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Hunts key carriers, or anyone within 24 blocks, inside its territory.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, false, false,
                (p, level) -> p instanceof Player player && isPrey(player) && isInTerritory(player)
                        && (carriesKey(player) || player.distanceToSqr(this) < 576.0)));
    }

    /** Any inventory slot holding a SCP-860 counts as "carrying the key". */
    public static boolean carriesKey(Player player) {
        // Matches on item type only, so one item anywhere in the inventory counts.
        return player.getInventory().contains(s -> s.is(ModItems.SCP860.get()));
    }

    public boolean canPounce() {
        return this.pounceCooldown <= 0;
    }

    /** Leap at the target. */
    public boolean pounce(LivingEntity target) {
        // Client calls and an active cooldown return false with no change.
        if (!canPounce() || this.level().isClientSide()) return false;
        // The cooldown is spent before the direction check, so a target straight above or below
        // still costs 80 ticks although no leap happens.
        this.pounceCooldown = POUNCE_COOLDOWN;
        Vec3 to = target.position().subtract(this.position());
        Vec3 flat = new Vec3(to.x, 0, to.z);
        // Horizontal distance under 0.01 blocks gives no usable direction, so the leap is dropped.
        if (flat.lengthSqr() < 1.0E-4) return false;
        // Horizontal speed is 0.18 per block of distance, capped at 1.6, plus 0.45 upward: at 5
        // blocks the push is 0.9, and from about 8.9 blocks on it is the cap.
        Vec3 leap = flat.normalize().scale(Math.min(1.6, flat.length() * 0.18)).add(0, 0.45, 0);
        this.setDeltaMovement(leap);
        // Marks the velocity change so it is sent to clients.
        this.hasImpulse = true;
        this.getLookControl().setLookAt(target, 60.0f, 60.0f);
        playTriggered("action", "pounce");
        this.playSound(ModSounds.SCP860_2_POUNCE.get(), 1.4f, 0.9f);
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // Also counts down while dying and on the client.
        if (this.pounceCooldown > 0) this.pounceCooldown--;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        // The attack animation plays only on a landed hit.
        if (hit) playTriggered("action", "attack");
        return hit;
    }

    @Override public float sanityPressure() { return 1.0f; }
    @Override protected int deathDuration() { return 24; }

    @Override protected SoundEvent getAmbientSound() { return ModSounds.SCP860_2_GROWL.get(); }
    @Override public int getAmbientSoundInterval() { return 200; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return ModSounds.SCP860_2_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModSounds.SCP860_2_DEATH.get(); }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "body", 4, state -> {
            if (isDeadOrDying()) return state.setAndContinue(DEATH);
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        controllers.add(new AnimationController<Scp8602Entity>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("pounce", POUNCE)
                .triggerableAnim("attack", ATTACK));
    }

    /** Lunges at the target from a feasible distance (closing the gap in a bound). */
    class PounceGoal extends Goal {
        PounceGoal() {
            // Claims jump and look control for the tick the leap starts.
            this.setFlags(EnumSet.of(Goal.Flag.JUMP, Goal.Flag.LOOK));
        }
        @Override public boolean canUse() {
            LivingEntity target = Scp8602Entity.this.getTarget();
            if (target == null || !target.isAlive() || !Scp8602Entity.this.canPounce()) return false;
            if (!Scp8602Entity.this.onGround()) return false; // grounded only
            double d = Scp8602Entity.this.distanceTo(target);
            // Targets closer than 4 or farther than 11 blocks are left to the other goals.
            return d >= POUNCE_MIN && d <= POUNCE_MAX && Scp8602Entity.this.hasLineOfSight(target);
        }
        /**
         * Ends right after start, so each activation leaps at most once.
         */
        @Override public boolean canContinueToUse() { return false; }
        @Override public void start() {
            LivingEntity target = Scp8602Entity.this.getTarget();
            // The result of pounce is ignored; a failed leap still ends the goal.
            if (target != null) Scp8602Entity.this.pounce(target);
        }
    }
}

/*
 * Defines a heavy melee monster with 110 health and 0.9 knockback resistance. On the server, it
 * heals 1 point every 20 ticks, and every 40 ticks it runs drainLife. drainLife hurts each
 * eligible living entity near it and heals this entity 4 points for each one actually hurt.
 * Targeting prefers whoever hurt it, then players passing isPrey and isInTerritory, then living
 * StaffEntity in territory. Landed melee hits fire the triggerable attack animation on the
 * "action" controller, while the "body" controller picks death, walk or idle.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;
import com.telnevio.registry.ModTags;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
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

/**
 * SCP-427-1 — a heavy melee brute that slowly regenerates and periodically drains
 * living things standing close to it, healing itself for each one it hurts.
 */
public class Scp4271Entity extends ScpEntity {
    /**
     * Added to every side of the bounding box, so the search region is a box reaching 4 blocks
     * past the entity's edges on all three axes, not a sphere; a target near a box corner can be
     * farther than 4 blocks away.
     */
    public static final double DRAIN_RANGE = 4.0;
    public static final float DRAIN = 2.0f;     // damage dealt to each target per drain pass
    /**
     * tick runs drainLife when tickCount is a multiple of this, about every 2 seconds at 20 ticks
     * per second. Because 40 is a multiple of 20, every drain tick is also a regeneration tick,
     * and regeneration runs first.
     */
    public static final int DRAIN_INTERVAL = 40;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp427_1.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp427_1.walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.scp427_1.attack");
    /**
     * Plays once and holds its last frame, so the body stays in the death pose instead of looping.
     */
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp427_1.death");

    public Scp4271Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 35;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 110.0)
            .add(Attributes.MOVEMENT_SPEED, 0.22)
            .add(Attributes.FOLLOW_RANGE, 28.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.9)
            .add(Attributes.ATTACK_DAMAGE, 11.0);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence, so strolling and looking around give way to floating and
        // attacking.
        goalSelector.addGoal(0, new FloatGoal(this));
        // Speed modifier 1.0, and true keeps the chase going after the target drops out of sight.
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.0, true));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Searches on roughly one tick in 10, needs line of sight to pick a target but not a
        // reachable path.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
            (p, l) -> p instanceof Player pl && isPrey(pl) && isInTerritory(pl)));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, StaffEntity.class, 10, true, false,
            (e, l) -> e instanceof StaffEntity s && s.isAlive() && isInTerritory(s)));
    }

    /** Drain health from living things close by, healing itself for each one hurt. */
    public int drainLife() {
        // Off the server nothing is damaged and the pass reports 0.
        if (!(level() instanceof ServerLevel server)) return 0;
        // Excludes itself, dead entities, any ScpEntity or FriendlyScpEntity (so others of its own
        // kind are spared), and players in creative or spectator mode.
        List<LivingEntity> near = server.getEntitiesOfClass(LivingEntity.class,
            getBoundingBox().inflate(DRAIN_RANGE),
            e -> e != this && e.isAlive()
                && !(e instanceof ScpEntity) && !(e instanceof FriendlyScpEntity)
                && !(e instanceof Player p && (p.isCreative() || p.isSpectator())));
        int drained = 0;
        for (LivingEntity e : near) {
            // Only damage the call reports as applied counts, so a target that blocks it gives no
            // healing. Example: three targets hit for 2 each heal 3 × 4 = 12, limited by max
            // health.
            if (Compat.hurt(e, Compat.damage(server, ModTags.ACID, this), DRAIN)) {
                heal(DRAIN * 2.0f);
                server.sendParticles(ParticleTypes.DAMAGE_INDICATOR,
                    e.getX(), e.getY() + e.getBbHeight() * 0.6, e.getZ(), 3, 0.2, 0.2, 0.2, 0.0);
                drained++;
            }
        }
        // One sound per pass rather than per target, and none when nobody was hurt.
        if (drained > 0) {
            server.playSound(null, getX(), getY(), getZ(), ModSounds.SCP427_1_DRAIN.get(), SoundSource.HOSTILE, 1.0f, 0.8f);
        }
        return drained;
    }

    @Override
    public void tick() {
        super.tick();
        // Regeneration and draining are server-side only and stop once dying, so a dying body does
        // not keep draining during its death animation.
        if (level().isClientSide() || isDeadOrDying()) return;
        // Skipped at full health. At 1 point per 20 ticks, going from 10 to 110 health takes about
        // 100 seconds without any draining.
        if (tickCount % 20 == 0 && getHealth() < getMaxHealth()) {
            heal(1.0f); // slow passive regeneration
        }
        if (tickCount % DRAIN_INTERVAL == 0) {
            drainLife();
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel serverLevel, Entity target) {
        boolean hit = super.doHurtTarget(serverLevel, target);
        // Only a landed hit triggers the attack animation; a miss returns false and plays nothing.
        if (hit) playTriggered("action", "attack");
        return hit;
    }

    @Override
    public float sanityPressure() {
        return 0.9f;
    }

    @Override
    protected int deathDuration() {
        return 28;
    }

    @Override protected SoundEvent getAmbientSound() { return ModSounds.SCP427_1_GROAN.get(); }
    @Override public int getAmbientSoundInterval() { return 180; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return ModSounds.SCP427_1_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModSounds.SCP427_1_DEATH.get(); }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 4-tick transition blends between states. Death is checked first, so a moving body
        // still shows the death pose.
        controllers.add(new AnimationController(this, "body", 4, state -> {
            if (isDeadOrDying()) return state.setAndContinue(DEATH);
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // Its state function always stops, so this controller plays only when the "attack"
        // animation is triggered.
        controllers.add(new AnimationController(this, "action", 0, state -> PlayState.STOP)
            .triggerableAnim("attack", ATTACK));
    }
}

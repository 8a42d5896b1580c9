/*
 * A hostile mob that targets players who count as prey and staff inside its territory, and screams
 * at its current target. Each server tick, aiStep counts screamCooldown down. Once it reaches
 * zero, a target within SCREAM_RANGE and in line of sight sets off scream(). A scream resets the
 * cooldown, triggers the "scream" animation, debuffs and shocks nearby prey players, and makes
 * nearby unarmed staff cower. A successful melee hit triggers the "attack" animation on the same
 * "action" controller. The "body" controller picks death, walk or idle.
 */
package com.telnevio.entity;

import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.SanitySystem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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

/**
 * SCP-1048-A: a hostile replica that hunts prey in its territory and screams
 * at targets within 12 blocks, causing nausea, slowness and a sanity shock.
 * The scream runs on a cooldown.
 */
public class Scp1048AEntity extends ScpEntity {
    private static final RawAnimation IDLE =
            RawAnimation.begin().thenLoop("animation.scp1048.idle");
    private static final RawAnimation WALK =
            RawAnimation.begin().thenLoop("animation.scp1048.walk");
    private static final RawAnimation SCREAM =
            RawAnimation.begin().thenPlay("animation.scp1048.scream");
    private static final RawAnimation ATTACK =
            RawAnimation.begin().thenPlay("animation.scp1048.attack");
    private static final RawAnimation DEATH =
            RawAnimation.begin().thenPlayAndHold("animation.scp1048.death");

    public static final double SCREAM_RANGE = 12.0;
    /**
     * Starts at 60, so a newly created entity waits 60 server ticks before its first scream; each
     * scream then resets it to between 140 and 199.
     */
    private int screamCooldown = 60;

    public Scp1048AEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 12;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 16.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, false));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // HurtByTargetGoal ignores damage from the listed classes, so hits from other ScpEntity
        // mobs never make this one retaliate.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, ScpEntity.class));
        // Players are picked only if they are prey and inside territory; true makes the goal
        // require line of sight, and 10 is the random check interval.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class,
                10, true, false, (entity, level) -> entity instanceof Player player
                        && isPrey(player) && isInTerritory(player)));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, StaffEntity.class,
                10, true, false, (target, level) -> isInTerritory(target)));
    }

    @Override public float sanityPressure() { return 0.8f; }
    @Override protected int flickerRadius() { return 5; }
    @Override protected float flickerChance() { return 0.1f; }
    @Override protected int deathDuration() { return 22; }

    // ------------------------------------------------------------------
    // Scream
    // ------------------------------------------------------------------

    /** Scream: nausea, slowness and sanity shock for prey in 12 blocks; unarmed staff cower. */
    public void scream() {
        if (!(level() instanceof ServerLevel level)) return;
        // 140 plus nextInt(60) gives a cooldown of 140 to 199 ticks, which aiStep counts down
        // before the next scream.
        screamCooldown = 140 + random.nextInt(60);
        playTriggered("action", "scream");
        playSound(ModSounds.SCP1048A_SCREAM.get(), 2.5f, 0.95f + random.nextFloat() * 0.1f);
        // Players are tested by true distance, strictly under 12 blocks, and only prey are
        // affected.
        for (ServerPlayer player : level.getPlayers(p -> p.distanceTo(this) < SCREAM_RANGE && isPrey(p))) {
            // Nausea lasts 160 ticks at amplifier 0; slowness lasts 80 ticks at amplifier 1, which
            // is level II.
            player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 160, 0));
            player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 1));
            SanitySystem.shock(player, 6f);
        }
        // The bounding box grows by 12 on every side, so staff are found in a cube rather than a
        // sphere, and corner staff up to about 20 blocks away still cower.
        for (StaffEntity staff : level.getEntitiesOfClass(StaffEntity.class,
                getBoundingBox().inflate(SCREAM_RANGE),
                s -> !(s instanceof ArmedStaffEntity))) {
            staff.cowerFor(100);
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The cooldown and scream logic run only on the server, and only while alive.
        if (level().isClientSide() || !isAlive()) return;
        // Returning here skips the target check while cooling down; at zero the cooldown stays
        // there until a target qualifies, so the scream fires on the first eligible tick.
        if (screamCooldown > 0) { screamCooldown--; return; }
        LivingEntity target = getTarget();
        if (target != null && target.distanceTo(this) < SCREAM_RANGE && hasLineOfSight(target)) {
            scream();
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        if (hit) playTriggered("action", "attack");
        return hit;
    }

    public int getScreamCooldown() { return screamCooldown; }

    @Override protected SoundEvent getAmbientSound() { return ModSounds.SCP1048A_BREATH.get(); }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return ModSounds.SCP1048A_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModSounds.SCP1048A_DEATH.get(); }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A 4-tick transition blends between death, walk and idle, and death takes precedence
        // while dying.
        controllers.add(new AnimationController<>(this, "body", 4,
                state -> {
                    if (isDeadOrDying()) return state.setAndContinue(DEATH);
                    return state.setAndContinue(state.isMoving() ? WALK : IDLE);
                }));
        // This controller returns STOP on its own, so it only plays animations triggered by name;
        // "scream" and "attack" must match the playTriggered calls above.
        controllers.add(new AnimationController<>(this, "action", 0,
                state -> PlayState.STOP)
                .triggerableAnim("scream", SCREAM)
                .triggerableAnim("attack", ATTACK));
    }
}

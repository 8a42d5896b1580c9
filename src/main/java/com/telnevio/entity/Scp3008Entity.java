/*
 * A hostile mob whose behaviour hangs on a per-entity closed flag that tick() refreshes from local
 * light every 20 ticks on the server. That flag gates player targeting, threat status, sanity
 * pressure and flicker radius. Each open/closed change may play an announcement sound, throttled
 * by a static timestamp shared by every instance, and reopening drops most targets. Landed attacks
 * fire a one-shot animation on a separate controller and slow the victim, while a body controller
 * picks death, idle, run or walk.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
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
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;

/**
 * SCP-3008 staff. Only hostile while the store is CLOSED: low block light, and either
 * night or little sky light. While open it is a much weaker presence.
 */
public class Scp3008Entity extends ScpEntity {

    /**
     * Idle, walk and run loop; attack plays once; death plays and holds its last frame so the
     * corpse stays posed for the death duration.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp3008.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp3008.walk");
    private static final RawAnimation RUN = RawAnimation.begin().thenLoop("animation.scp3008.run");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.scp3008.attack");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp3008.death");

    /** Block light below this counts as dark enough for "closed". */
    private static final int CLOSED_BRIGHTNESS = 6;

    /**
     * Shared across all instances so several 3008s don't repeat the open/closed
     * announcement within 600 ticks of each other.
     */
    private static long lastAnnouncement = -10_000L;

    /**
     * Starts false, so a new entity counts as open until the first check at a tickCount multiple
     * of 20.
     */
    private boolean closed = false;

    public Scp3008Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0D)
                .add(Attributes.ARMOR, 2.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.22D)
                .add(Attributes.FOLLOW_RANGE, 40.0D)
                .add(Attributes.ATTACK_DAMAGE, 6.0D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Chases at 1.6 times base speed and, with the true flag, keeps pursuing a target it
        // cannot currently see.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.6D, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Retaliation is not gated by the closed state, so an attacker is targeted even while the
        // store is open; damage from other Scp3008Entity instances is ignored.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, Scp3008Entity.class));
        // Players are picked only when prey, inside territory and the store is closed; the goal
        // requires line of sight (true) but not a reachable path (false).
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                (p, level) -> p instanceof Player player && this.isPrey(player)
                        && this.isInTerritory(player) && this.isClosed()));
    }

    /**
     * Store-closed test: local block light below the threshold, and either night
     * or little sky light reaching this spot.
     */
    public static boolean isClosingTime(Level level, BlockPos pos) {
        int blockLight = level.getBrightness(LightLayer.BLOCK, pos);
        int skyLight = level.getBrightness(LightLayer.SKY, pos);
        return isClosingTime(blockLight, skyLight, Compat.isNight(level));
    }

    /**
     * Example: block 5, sky 10, night gives 5 < 6 and night, so closed; block 6 is never closed,
     * whatever the sky or time.
     */
    public static boolean isClosingTime(int blockLight, int skyLight, boolean night) {
        return blockLight < CLOSED_BRIGHTNESS && (skyLight < 6 || night);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public boolean isActiveThreat() {
        // While open this is never an active threat, whatever the superclass decides.
        return closed && super.isActiveThreat();
    }

    @Override
    public float sanityPressure() {
        // Full pressure when closed, a fifth of it when open.
        return closed ? 1.0f : 0.2f;
    }

    @Override
    protected int flickerRadius() {
        return closed ? 5 : 0;
    }

    @Override
    protected int deathDuration() {
        return 28;
    }

    @Override
    public void tick() {
        super.tick();
        // The light test runs only when tickCount is a multiple of 20, so the closed state can lag
        // a light change by up to 19 passes.
        if (level().isClientSide() || !isAlive() || this.tickCount % 20 != 0) return;

        // The light sample is taken at the entity's own block position.
        boolean now = isClosingTime(level(), blockPosition());
        if (now == closed) return;
        closed = now;

        long time = level().getGameTime();
        // The first change plays, because the shared stamp starts at -10000. Example: one
        // announcement at time 1000 silences any change at 1500 (gap 500), and a gap of exactly
        // 600 is also silent; the state still flips either way.
        if (Math.abs(time - lastAnnouncement) > 600L) {
            lastAnnouncement = time;
            playSound(now ? ModSounds.SCP3008_CLOSED.get() : ModSounds.SCP3008_OPEN.get(), 3.0f, 1.0f);
        }
        // When getLastHurtByMob is null, the target is always dropped.
        if (!now && (getLastHurtByMob() == null || getLastHurtByMob() != getTarget())) {
            setTarget(null); // store opens: drop the target unless it is the one that last hurt it
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            // The action controller's handler returns STOP, so the attack clip runs only through
            // this trigger.
            playTriggered("action", "attack");
            // Pitch varies randomly between 0.9 and 1.1.
            this.playSound(ModSounds.SCP3008_ATTACK.get(), 1.0f, 0.9f + this.getRandom().nextFloat() * 0.2f);
            if (target instanceof LivingEntity living) {
                living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 0));
            }
        }
        return hit;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.SCP3008_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.SCP3008_DEATH.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        this.playSound(ModSounds.SCP3008_STEP.get(), 0.3f, 1.0f);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Death is checked first so it overrides movement; transitions blend over 5 ticks.
        controllers.add(new AnimationController<>(this, "body", 5, state -> {
            if (isDeadOrDying()) return state.setAndContinue(DEATH);
            if (!state.isMoving()) return state.setAndContinue(IDLE);
            // While moving, isAggressive picks RUN over WALK.
            return state.setAndContinue(isAggressive() ? RUN : WALK);
        }));

        // A zero transition lets the triggered attack start immediately, alongside the body loop.
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK));
    }
}

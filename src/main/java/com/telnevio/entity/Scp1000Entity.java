package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.SanitySystem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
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
 * SCP-1000. Hunts prey players and staff inside its territory and roars at a close target.
 * Once 3 or more humans are within 12 blocks it is outnumbered: it drops its target and backs off.
 */
public class Scp1000Entity extends ScpEntity {

    /**
     * humansNear() must reach GROUP_SIZE within this range for outnumbered() to hold. With 3, two
     * staff and one prey player are enough.
     */
    public static final double GROUP_RANGE = 12;
    public static final int GROUP_SIZE = 3;
    /**
     * Set by roar() and reduced by one per tick pass below. By the file's 20-per-second rate
     * (100 = 5s), 300 is 15s.
     */
    public static final int ROAR_COOLDOWN = 300;

    private int roarCooldown;

    public Scp1000Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 30;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 80)
                .add(Attributes.MOVEMENT_SPEED, 0.33)
                .add(Attributes.FOLLOW_RANGE, 36)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5)
                .add(Attributes.ATTACK_DAMAGE, 9);
    }

    /** Living staff and prey players within GROUP_RANGE. */
    public int humansNear() {
        // Only living staff and prey players are counted; non-prey players never add to the count.
        // Each call runs a fresh area query, and the goal predicates below call it once per
        // candidate.
        return level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(GROUP_RANGE),
                e -> e.isAlive() && (e instanceof StaffEntity
                        || (e instanceof Player p && isPrey(p)))).size();
    }

    public boolean outnumbered() {
        return humansNear() >= GROUP_SIZE;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Steps out when the humans outgrow its patience.
        goalSelector.addGoal(1, new AvoidEntityGoal<>(this, LivingEntity.class, 16.0f, 1.2, 1.5,
                e -> (e instanceof Player || e instanceof StaffEntity) && outnumbered()));
        // Priority 3 sits behind the avoid goal at 1, so retreating wins while outnumbered. The
        // avoid predicate accepts any Player, but outnumbered() counts only prey players, so staff
        // and prey players alone must make up the count.
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.2, true));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Targets prey players and living staff inside its territory, unless outnumbered.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The !outnumbered() checks only stop new targets. A target taken through HurtByTargetGoal
        // has no such check and is dropped later in tick.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, (p, level) ->
                p instanceof Player pl && isPrey(pl) && isInTerritory(pl) && !outnumbered()));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, StaffEntity.class, 10, true, false, (e, level) ->
                e instanceof StaffEntity s && s.isAlive() && isInTerritory(s) && !outnumbered()));
    }

    /** Roar at a prey: slowness IV for 3s and a sanity shock. False while on cooldown. */
    public boolean roar(LivingEntity prey) {
        // The cooldown is checked first, so a refused roar has no side effects; non-ServerLevel
        // levels never roar.
        if (roarCooldown > 0 || !(level() instanceof ServerLevel)) {
            return false;
        }
        roarCooldown = ROAR_COOLDOWN;
        // The name must match the "roar" triggerable registered on the "action" controller in
        // registerControllers.
        playTriggered("action", "roar");
        level().playSound(null, getX(), getY(), getZ(),
                ModSounds.SCP1000_ROAR.get(), SoundSource.HOSTILE, 2.0f, 0.9f);
        // Duration 60 is the 3s of the doc comment; amplifier 3 is level IV.
        prey.addEffect(new MobEffectInstance(Compat.slowness(), 60, 3));
        if (prey instanceof ServerPlayer sp) {
            SanitySystem.shock(sp, 6.0f);
        }
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // Nothing below runs while isClientSide() or isDeadOrDying() holds, so the roar cooldown stops
        // counting down then too.
        if (level().isClientSide() || isDeadOrDying()) {
            return;
        }
        if (roarCooldown > 0) {
            roarCooldown--;
        }
        LivingEntity target = getTarget();
        // The group and roar checks run on every 10th tickCount value to limit area queries. Being
        // outnumbered takes precedence: no roar in a pass that drops the target.
        if (target != null && tickCount % 10 == 0) {
            if (outnumbered()) {
                setTarget(null); // outnumbered: drop the target
            } else if (distanceToSqr(target) < 14 * 14 && hasLineOfSight(target)) {
                roar(target);
            }
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            playTriggered("action", "attack");
        }
        return hit;
    }

    @Override
    public float sanityPressure() {
        return 0.7f;
    }

    @Override
    protected int deathDuration() {
        return 24;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.SCP1000_GROWL.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        return 220;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.SCP1000_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.SCP1000_DEATH.get();
    }

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp1000.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp1000.walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.scp1000.attack");
    private static final RawAnimation ROAR = RawAnimation.begin().thenPlay("animation.scp1000.roar");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp1000.death");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController(this, "body", 4, s ->
                isDeadOrDying() ? s.setAndContinue(DEATH)
                        : s.setAndContinue(s.isMoving() ? WALK : IDLE)));
        // This controller never plays on its own. Only the "attack" and "roar" clips started
        // through playTriggered run here.
        controllers.add(new AnimationController(this, "action", 0, s -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK)
                .triggerableAnim("roar", ROAR));
    }
}

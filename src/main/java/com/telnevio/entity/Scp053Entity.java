/*
 * A passive mob that, on the server only, heals to full every 10 ticks and calls incite every 60
 * ticks. incite points each living, AI-enabled armed staff member within 10 blocks at its nearest
 * staff member or prey player within 16 blocks, marks it with particles, shocks prey within 8
 * blocks and whispers if anyone was turned. Movement comes from plain stroll and look goals, and
 * one animation controller picks death, walk or idle.
 */
package com.telnevio.entity;

import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.SanitySystem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** SCP-053. Harmless himself; every 3 seconds he INCITES nearby armed staff to attack the
 *  closest staff member or prey, and shocks the minds of prey close by. */
public class Scp053Entity extends ScpEntity {

    /** Radius in which armed staff are incited. */
    public static final double INCITE_RANGE = 10.0;
    /**
     * Checked against tickCount, so incite fires on every tick count divisible by 60.
     */
    public static final int INCITE_INTERVAL = 60;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp053.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp053.walk");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp053.death");

    public Scp053Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 10;
    }

    /**
     * Zero attack damage and no attack goal: it never fights directly.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.20)
                .add(Attributes.FOLLOW_RANGE, 16.0)
                .add(Attributes.ATTACK_DAMAGE, 0.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    /** Turn every eligible nearby armed staff member against its closest victim.
     *  Returns how many minds were turned. */
    public int incite() {
        // On the client this returns 0 and does nothing.
        if (!(level() instanceof ServerLevel level)) return 0;
        int turned = 0;
        for (ArmedStaffEntity staff : level.getEntitiesOfClass(ArmedStaffEntity.class,
                getBoundingBox().inflate(INCITE_RANGE),
                e -> e.isAlive() && !e.isNoAi())) {
            LivingEntity best = null;
            // A victim must be strictly within 16 blocks of that staff member; only the staff
            // member itself is excluded, so two armed staff standing together can be turned on
            // each other.
            double bestDist = 16.0 * 16.0;
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    staff.getBoundingBox().inflate(16.0),
                    e -> e != staff && e.isAlive()
                            && (e instanceof StaffEntity
                                    || e instanceof Player p && isPrey(p)))) {
                double d = e.distanceToSqr(staff);
                if (d < bestDist) {
                    bestDist = d;
                    best = e;
                }
            }
            // Only staff that found a victim get particles and are counted.
            if (best != null) {
                staff.setTarget(best);
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.ANGRY_VILLAGER,
                        staff.getX(), staff.getY() + staff.getBbHeight() + 0.3, staff.getZ(),
                        3, 0.2, 0.1, 0.2, 0.0);
                turned++;
            }
        }
        // Shock the sanity of prey players close by.
        for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class,
                getBoundingBox().inflate(8.0), ScpEntity::isPrey)) {
            SanitySystem.shock(p, 2.0f);
        }
        // The whisper plays only when at least one staff member was turned.
        if (turned > 0) {
            level.playSound(null, getX(), getY(), getZ(), ModSounds.SCP053_WHISPER.get(),
                    SoundSource.HOSTILE, 0.8f, 1.2f);
        }
        return turned;
    }

    @Override
    public void tick() {
        super.tick();
        // Healing and inciting both stop on the client and while dying.
        if (level().isClientSide() || isDeadOrDying()) return;
        // Heals back to full every half second.
        if (getHealth() < getMaxHealth() && tickCount % 10 == 0) {
            setHealth(getMaxHealth());
        }
        if (tickCount % INCITE_INTERVAL == 0) {
            incite();
        }
    }

    @Override
    public float sanityPressure() {
        return 0.6f;
    }

    @Override
    protected int deathDuration() {
        return 24;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // A giggle one time in four, a hum otherwise.
        return random.nextInt(4) == 0 ? ModSounds.SCP053_GIGGLE.get() : ModSounds.SCP053_HUM.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        // Ambient sounds are spaced by 220 ticks.
        return 220;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.SCP053_GIGGLE.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.SCP053_WHISPER.get();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Death outranks movement; otherwise walk or idle follows whether the mob is moving.
        controllers.add(new AnimationController(this, "body", 4, state -> {
            if (isDeadOrDying()) return state.setAndContinue(DEATH);
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
    }
}

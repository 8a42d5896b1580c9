/*
 * Drives a hostile mob that takes the nearest eligible player within 24 blocks as prey. It then
 * either circles that player (mood 1) or chases and claws them (mood 2), and drains their food and
 * sanity while within 8 blocks. customServerAiStep runs each server tick: it counts down
 * cooldowns, re-senses prey, picks the mood from provocation, sleep, hunger or low sanity, and
 * steers navigation directly rather than through goals. hurtServer feeds into that loop by
 * switching prey to the attacker and setting a 200-tick provocation that forces striking. The mood
 * is synched data, so client-side animation can choose the looming loop while stalking.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.Nbt;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.item.NightVisionGogglesItem;
import com.telnevio.registry.ModSounds;
import com.telnevio.registry.ModTags;
import com.telnevio.system.SanitySystem;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The mood lives in synched data, while prey and every countdown are plain server fields; only
 * provokedTicks is saved.
 */
public class Scp966Entity extends ScpEntity {
    // 0 = idle, 1 = stalking, 2 = attacking.
    private static final EntityDataAccessor<Integer> MOOD =
            SynchedEntityData.defineId(Scp966Entity.class, EntityDataSerializers.INT);

    public static final double SENSE_RANGE = 24;
    public static final double DRAIN_RANGE = 8;
    public static final float FATIGUE_EXHAUSTION = 2.5f;
    public static final float WEAK_SANITY = 45;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp966.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp966.walk");
    private static final RawAnimation LOOM = RawAnimation.begin().thenLoop("animation.scp966.loom");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.scp966.attack");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp966.death");

    /**
     * Current quarry, where null means idle. customServerAiStep clears or replaces it on any tick
     * it fails its checks, and hurtServer overwrites it when an eligible player deals damage.
     */
    @Nullable
    private Player prey;
    /**
     * Counts only ticks spent within DRAIN_RANGE, because the decrement sits after the distance
     * test. Starting at 40, the first drain needs two seconds close by at 20 ticks per second.
     */
    private int drainCooldown = 40;
    private int attackCooldown;
    /**
     * Shared by the strike branch (reset to 8) and the stalking branch (reset to 20), so a change
     * of mood keeps whatever count is left.
     */
    private int repathTicks;
    /**
     * Ticks left in which she strikes whatever the target's state; hurtServer sets it to 200, and
     * loading clamps it to 0..200.
     */
    private int provokedTicks;
    private int humCooldown = 60;

    public Scp966Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        xpReward = 20;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 44)
                .add(Attributes.ARMOR, 2)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 32)
                .add(Attributes.ATTACK_DAMAGE, 6)
                .add(Attributes.STEP_HEIGHT, 1);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(MOOD, 0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Wandering is allowed only while no prey is held; with prey, movement comes from the
        // navigation calls in customServerAiStep.
        goalSelector.addGoal(6, new StateGoal(new WaterAvoidingRandomStrollGoal(this, 0.8),
                () -> prey == null, EnumSet.of(Goal.Flag.MOVE)));
    }

    @Override
    public float sanityPressure() {
        return 1.2f;
    }

    @Override
    public boolean isActiveThreat() {
        // Reports a threat only in mood 2, not while she is merely stalking.
        return isAttacking();
    }

    @Override
    protected int flickerRadius() {
        return 6;
    }

    @Override
    protected float flickerChance() {
        return 0.12f;
    }

    @Override
    protected int deathDuration() {
        return 30;
    }

    public boolean isAttacking() {
        return entityData.get(MOOD) == 2;
    }

    public boolean isStalking() {
        return entityData.get(MOOD) == 1;
    }

    /** Does this player's vision reveal her? Creative/spectator, night vision and active NVGs. */
    public static boolean visibleTo(@Nullable Player viewer) {
        if (viewer == null) return false;
        return viewer.isCreative() || viewer.isSpectator()
                || viewer.hasEffect(MobEffects.NIGHT_VISION)
                || NightVisionGogglesItem.isWearingActive(viewer);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if (attackCooldown > 0) attackCooldown--;
        if (provokedTicks > 0) provokedTicks--;

        // Once the current prey is lost, only re-sense every 10 ticks.
        if (prey == null || !prey.isAlive() || !isPrey(prey) || !isInTerritory(prey)
                || prey.level() != level || distanceToSqr(prey) > 921.6) {
            // 921.6 is 1.6 times 576, the square of SENSE_RANGE, so about 30.4 blocks: held prey
            // is kept further out than new prey can be sensed. On the nine ticks in ten that skip
            // sensing, lost prey becomes null at once and the mood drops to idle that tick.
            prey = tickCount % 10 == 0 ? sense(level) : null;
        }

        Player target = prey;
        // Without prey she clears her attack target and returns to mood 0 before the drain or hum
        // code runs, so those countdowns pause.
        if (target == null) {
            setTarget(null);
            entityData.set(MOOD, 0);
            return;
        }

        double dist = distanceTo(target);
        // Strikes when provoked, when the target sleeps, when food is below 8, or when sanity is
        // under WEAK_SANITY; sanity counts only for server players. Example: a player at food 7
        // with full sanity is attacked, while one at food 8 is only stalked.
        boolean strike = provokedTicks > 0 || target.isSleeping()
                || target.getFoodData().getFoodLevel() < 8
                || (target instanceof ServerPlayer sp && SanitySystem.getSanity(sp) < WEAK_SANITY);
        entityData.set(MOOD, strike ? 2 : 1);
        // The vanilla target is set only in strike mode, so it stays null while stalking.
        setTarget(strike ? target : null);
        getLookControl().setLookAt(target, 40, 40);

        // Close by, she drains the target's food and sanity.
        if (dist < DRAIN_RANGE && --drainCooldown <= 0) {
            // Each drain adds 2.5 exhaustion and a 1.2 sanity shock. It also has a one-in-three
            // chance of 100 ticks of Mining Fatigue I, shown as an icon but without particles.
            drainCooldown = 40;
            target.causeFoodExhaustion(FATIGUE_EXHAUSTION);
            if (target instanceof ServerPlayer sp) SanitySystem.shock(sp, 1.2f);
            if (target.getRandom().nextInt(3) == 0) {
                target.addEffect(new MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.MINING_FATIGUE, 100, 0, false, false, true));
            }
        }

        if (--humCooldown <= 0) {
            // The next hum comes 90 to 209 ticks later, at a pitch from 0.9 to 1.1.
            humCooldown = 90 + getRandom().nextInt(120);
            playSound(ModSounds.SCP966_HUM.get(), 0.5f, 0.9f + getRandom().nextFloat() * 0.2f);
        }

        if (strike) {
            // Claw range is 2.2 blocks. While in range but on cooldown she keeps repathing every 8
            // ticks at speed 1.35.
            if (dist < 2.2 && attackCooldown == 0) {
                claw(target);
            } else if (--repathTicks <= 0) {
                repathTicks = 8;
                getNavigation().moveTo(target, 1.35);
            }
        } else {
            // Stalking: circle the player at a short distance.
            if (--repathTicks <= 0) {
                repathTicks = 20;
                // The angle advances 0.02 radians per tick, so 0.4 per 20-tick repath, and is
                // offset by entity id so several of them spread out. The radius is 3.5, 4.5 or 5.5
                // blocks for a non-negative id; id 7, for example, gives 4.5.
                double a = (tickCount * 0.02 + getId() * 1.7) % (Math.PI * 2);
                double d = 3.5 + (getId() % 3);
                Vec3 spot = target.position().add(Math.cos(a) * d, 0, Math.sin(a) * d);
                getNavigation().moveTo(spot.x, spot.y, spot.z, 0.9);
            }
        }
    }

    @Nullable
    private Player sense(ServerLevel level) {
        Player best = null;
        // Starting at the squared range means a player 24 or more blocks away is never chosen; on
        // a tie, the first player listed is kept.
        double bestD = SENSE_RANGE * SENSE_RANGE;
        for (Player player : level.players()) {
            double d = player.distanceToSqr(this);
            if (d < bestD && isPrey(player) && isInTerritory(player)) {
                bestD = d;
                best = player;
            }
        }
        return best;
    }

    private void claw(Player target) {
        // 26 ticks between claws, counted down at the start of each server step.
        attackCooldown = 26;
        playTriggered("action", "attack");
        level().playSound(null, target.getX(), target.getY(), target.getZ(),
                ModSounds.SCP966_ATTACK.get(), SoundSource.HOSTILE, 1.0f, 0.9f + getRandom().nextFloat() * 0.2f);

        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // A sleeping target takes quadruple damage and is woken.
        if (target.isSleeping()) {
            // With the base 6 attack damage, a sleeper takes 24.
            damage *= 4;
            target.stopSleeping();
        }
        // Slowness II for 40 ticks and a 4-point sanity shock apply only when the hurt call
        // reports that the hit landed.
        if (Compat.hurt(target, Compat.damage(level(), ModTags.SCP966_CLAW, this), damage)) {
            target.addEffect(new MobEffectInstance(net.minecraft.world.effect.MobEffects.SLOWNESS, 40, 1), this);
            if (target instanceof ServerPlayer sp) SanitySystem.shock(sp, 4);
        }
        Compat.swing(this);
    }

    @Override
    public boolean hurtServer(ServerLevel serverLevel, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(serverLevel, source, amount);
        // Only landed damage from an eligible player provokes her; the territory check in
        // customServerAiStep can still drop that attacker on the next tick.
        if (hurt && source.getEntity() instanceof Player attacker && isPrey(attacker)) {
            prey = attacker;
            provokedTicks = 200;
        }
        return hurt;
    }

    // Silent footsteps.
    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.SCP966_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.SCP966_HURT.get();
    }

    @Override
    public boolean shouldShowName() {
        return false;
    }

    @Override
    public void addAdditionalSaveData(ValueOutput out) {
        // The tag is written in finally, so Nbt.write runs even if the superclass save throws.
        CompoundTag tag = new CompoundTag();
        try {
            super.addAdditionalSaveData(out);
            tag.putInt("Provoked", provokedTicks);
        } finally {
            Nbt.write(out, tag);
        }
    }

    @Override
    public void readAdditionalSaveData(ValueInput in) {
        CompoundTag tag = Nbt.read(in);
        super.readAdditionalSaveData(in);
        // Clamping keeps a stored value within the 0 to 200 range that hurtServer sets.
        provokedTicks = Mth.clamp(Nbt.getInt(tag, "Provoked"), 0, 200);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Death outranks movement, and looming plays only when standing still in mood 1; the
        // 5-tick transition blends between them.
        controllers.add(new AnimationController<>(this, "body", 5, state -> {
            if (isDeadOrDying()) return state.setAndContinue(DEATH);
            if (state.isMoving()) return state.setAndContinue(WALK);
            return state.setAndContinue(isStalking() ? LOOM : IDLE);
        }));
        // Returns STOP, so nothing plays until claw triggers the attack animation by name.
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK));
    }
}

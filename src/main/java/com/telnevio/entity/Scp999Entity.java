/*
 * Drives a passive mob that is lured by sweet items, trails the nearest player and otherwise
 * wanders, regenerating 1 health every 40 ticks on the server. Player clicks reach mobInteract. A
 * candy item is consumed to heal it and cut the tickle cooldown, while an empty main hand calls
 * tickle, which heals the player, strips five listed ailments, adds sanity and locks further
 * tickles for 600 ticks. Both paths share tickleCooldown, which aiStep counts down, and both fire
 * animations on the action controller and heart particles through hearts.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.SanitySystem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class Scp999Entity extends FriendlyScpEntity {
    // A harmless, friendly SCP: it follows players, loves sugar and tickles away
    // their ailments.
    public static final double COMFORT_RANGE = 6;
    public static final int TICKLE_COOLDOWN = 600;
    public static final float TICKLE_SANITY = 30;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp999.idle");
    private static final RawAnimation HOP = RawAnimation.begin().thenLoop("animation.scp999.hop");
    private static final RawAnimation TICKLE = RawAnimation.begin().thenPlay("animation.scp999.tickle");
    private static final RawAnimation HAPPY = RawAnimation.begin().thenPlay("animation.scp999.happy");

    /**
     * Effects removed by a tickle; any other effect stays.
     */
    private static final List<Holder<MobEffect>> SOOTHED = List.of(
            MobEffects.DARKNESS, MobEffects.NAUSEA, MobEffects.BLINDNESS,
            MobEffects.WEAKNESS, MobEffects.MINING_FATIGUE);

    /**
     * Ticks until the next tickle, where 0 means ready; only aiStep on the server decrements it.
     */
    private int tickleCooldown;
    private int giggleCooldown = 100;

    public Scp999Entity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 60)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.FOLLOW_RANGE, 20)
                .add(Attributes.TEMPT_RANGE, 10)
                .add(Attributes.STEP_HEIGHT, 1);
    }

    /**
     * The same predicate drives the TemptGoal lure and candy feeding, so any item that lures it
     * can also be fed.
     */
    static boolean isCandy(ItemStack stack) {
        return stack.is(Items.SUGAR) || stack.is(Items.COOKIE) || stack.is(Items.CAKE)
                || stack.is(Items.HONEY_BOTTLE) || stack.is(Items.PUMPKIN_PIE)
                || stack.is(Items.SWEET_BERRIES);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Lower numbers run first: being lured outranks following a player, which outranks
        // strolling.
        goalSelector.addGoal(2, new TemptGoal(this, 1.2, Scp999Entity::isCandy, false));
        goalSelector.addGoal(3, new FollowNearestPlayerGoal(this, 1.0, 16, 4, 2.2));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // aiStep also runs on the client, so returning here keeps the cooldown, regeneration and
        // giggles server-only.
        if (level().isClientSide()) return;
        if (tickleCooldown > 0) tickleCooldown--;

        // Slow regeneration while it lives.
        if (tickCount % 40 == 0 && getHealth() < getMaxHealth()) {
            // Example: from 30 of 60 health it takes 30 heals, or 1200 ticks, to refill.
            heal(1.0f);
        }

        if (--giggleCooldown <= 0) {
            // The timer resets to 200 to 499 ticks whether or not a player is within 12 blocks, so
            // a cycle with nobody near just stays silent.
            giggleCooldown = 200 + getRandom().nextInt(300);
            if (level().getNearestPlayer(this, 12) != null) {
                playSound(ModSounds.SCP999_GIGGLE.get(), 0.8f, 1.0f + getRandom().nextFloat() * 0.15f);
            }
        }
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (isCandy(stack)) {
            if (!level().isClientSide()) {
                Compat.consume(stack, 1, player);
                heal(10.0f);
                // Feeding takes 200 ticks off the tickle wait, floored at 0: 600 becomes 400, and
                // 150 becomes 0.
                tickleCooldown = Math.max(0, tickleCooldown - 200);
                playTriggered("action", "happy");
                playSound(ModSounds.SCP999_GIGGLE.get(), 1.0f, 1.25f);
                hearts(8);
            }
            // Both sides return the success result, so the client shows the use while only the
            // server changes state.
            return Compat.success(level().isClientSide());
        }
        // Only an empty main hand tickles; an empty off hand falls through to PASS.
        if (stack.isEmpty() && hand == InteractionHand.MAIN_HAND) {
            if (!level().isClientSide()) {
                if (tickleCooldown > 0) {
                    playSound(ModSounds.SCP999_SQUISH.get(), 0.8f, 1.3f);
                    // On cooldown it squishes and consumes the click without tickling.
                    return InteractionResult.CONSUME;
                }
                tickle(player);
            }
            return Compat.success(level().isClientSide());
        }
        return InteractionResult.PASS;
    }

    /**
     * Resets the cooldown and applies its effects whenever it is called, without checking
     * tickleCooldown itself; mobInteract does that check.
     */
    public void tickle(Player player) {
        tickleCooldown = TICKLE_COOLDOWN;
        playTriggered("action", "tickle");
        level().playSound(null, getX(), getY(), getZ(), ModSounds.SCP999_GIGGLE.get(),
                SoundSource.NEUTRAL, 1.2f, 1.1f);
        // A little heal and the worst ailments lifted.
        player.heal(6.0f);
        SOOTHED.forEach(player::removeEffect);
        if (player instanceof ServerPlayer sp) {
            SanitySystem.addSanity(sp, TICKLE_SANITY);
        }
        hearts(12);
    }

    public int getTickleCooldown() {
        return tickleCooldown;
    }

    private void hearts(int count) {
        // Particles are sent only from a server level, spread 0.6 by 0.4 by 0.6 around 90 percent
        // of its height.
        if (level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.HEART, getX(), getY(0.9), getZ(),
                    count, 0.6, 0.4, 0.6, 0.05);
        }
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        // It bounced there, after all.
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.SCP999_SQUISH.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.SCP999_SQUISH.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Only step calls on ticks divisible by three squish, which thins out the footstep sound.
        if (tickCount % 3 == 0) {
            playSound(ModSounds.SCP999_SQUISH.get(), 0.35f, 0.9f + getRandom().nextFloat() * 0.3f);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "body", 4,
                state -> state.setAndContinue(state.isMoving() ? HOP : IDLE)));
        // STOP keeps this controller idle until tickle or mobInteract triggers tickle or happy by
        // name.
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("tickle", TICKLE)
                .triggerableAnim("happy", HAPPY));
    }
}

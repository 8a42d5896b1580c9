/*
 * A friendly mob serves tea when a player right-clicks it with an empty main hand. mobInteract
 * runs serveTea on the server only. serveTea checks and resets the shared teaCooldown field, and
 * tick counts that field down on the server. A serving plays the one-shot bow animation through
 * the "action" controller, a sound, regeneration, particles and, for server players, sanity and a
 * chat message.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.SanitySystem;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * SCP-1867, a friendly tea server. Right-clicking him with an empty main hand gives the player a cup of
 * tea (sanity plus a short regeneration) on a cooldown. He follows the nearest player a short way.
 */
public class Scp1867Entity extends FriendlyScpEntity {

    /** ticks between tea servings: one minute. */
    public static final int TEA_COOLDOWN = 20 * 60;
    /** flat sanity restored by a cup of tea. */
    public static final float TEA_SANITY = 20f;

    /**
     * IDLE and WALK loop on the "body" controller. BOW plays once and is reached only through the
     * "bow" trigger on the "action" controller.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp1867.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp1867.walk");
    private static final RawAnimation BOW = RawAnimation.begin().thenPlay("animation.scp1867.bow");

    /**
     * Counts the ticks left before the next serving. serveTea sets it to TEA_COOLDOWN, and tick
     * lowers it by one per server tick.
     */
    private int teaCooldown;

    public Scp1867Entity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes().add(Attributes.MAX_HEALTH, 40)
                .add(Attributes.MOVEMENT_SPEED, 0.15).add(Attributes.ARMOR, 10).add(Attributes.FOLLOW_RANGE, 20);
    }

    @Override
    protected void registerGoals() {
        // A lower number means a higher priority, so staying afloat outranks following, strolling
        // and looking around.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(3, new FriendlyScpEntity.FollowNearestPlayerGoal(this, 1.0, 14.0, 5.0, 2.5));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    /** Right-click with an empty main hand: tea is served on the server, or the player is told it's still brewing. */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Any held item, or a click with the off hand, falls through to PASS and serves nothing.
        if (player.getItemInHand(hand).isEmpty() && hand == InteractionHand.MAIN_HAND) {
            // The cooldown is read and changed only on the server. The client skips serveTea and
            // returns the same success result.
            if (!level().isClientSide() && !serveTea(player)) {
                Compat.message(player,
                        Component.translatable("message.telnevio.scp1867.brewing").withStyle(ChatFormatting.GRAY),
                        true);
            }
            return Compat.success(level().isClientSide());
        }
        return InteractionResult.PASS;
    }

    /** Serves a cup of tea to {@code player} if the cooldown has run out. Returns whether it happened. */
    public boolean serveTea(Player player) {
        // For example, a serving sets the cooldown to 1200, which is 60 seconds at 20 ticks per
        // second. A click 30 seconds later finds 600 left, returns false, and mobInteract shows
        // the brewing message.
        if (teaCooldown > 0)
            return false;
        teaCooldown = TEA_COOLDOWN;
        // The trigger names must match those registered in registerControllers, or the bow never
        // plays.
        playTriggered("action", "bow");
        level().playSound(null, getX(), getY(), getZ(), ModSounds.SCP1867_TEA.get(), SoundSource.NEUTRAL, 1f, 1f);
        // Regeneration lasts 200 ticks (10 seconds) at amplifier 0, which is level I.
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 0));
        // Any Player gets regeneration, but sanity and the message need a ServerPlayer.
        if (player instanceof ServerPlayer sp) {
            SanitySystem.addSanity(sp, TEA_SANITY);
            Compat.message(sp,
                    Component.translatable("message.telnevio.scp1867.tea").withStyle(ChatFormatting.GOLD), true);
        }
        if (level() instanceof ServerLevel server) {
            // Eight particles appear around the player's upper body, spread 0.3 on each axis, with
            // zero speed.
            server.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY() + 1.2, player.getZ(),
                    8, 0.3, 0.3, 0.3, 0);
        }
        return true;
    }

    public int getTeaCooldown() {
        return teaCooldown;
    }

    @Override
    public void tick() {
        super.tick();
        // The countdown runs only where serveTea sets the value, so both use the same server-side
        // count.
        if (!level().isClientSide() && teaCooldown > 0)
            teaCooldown--;
    }

    // --- sounds ---
    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.SCP1867_HMM.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        return 300;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.SCP1867_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        // The death sound reuses the hurt sound.
        return ModSounds.SCP1867_HURT.get();
    }

    // --- animation ---
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "body", 4,
                state -> state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        // This controller returns STOP each tick, so it stays idle until serveTea fires the "bow"
        // trigger.
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("bow", BOW));
    }
}

/*
 * Implements a cat-like friendly mob that players can feed with fish or pet with an empty main
 * hand. Feeding heals it and clears the pet cooldown. Petting on the server restores sanity, gives
 * brief regeneration and triggers the purr animation, then starts a cooldown. The mob counts that
 * cooldown down once per server tick in aiStep, so petting and feeding share the petCooldown
 * field. The purr is played through the "action" animation controller registered at the end of the
 * class.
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
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;

/** SCP-529: a friendly cat. Feed it fish; pet it with an empty hand. */
public class Scp529Entity extends FriendlyScpEntity {

    /** Game ticks between pets. */
    public static final int PET_COOLDOWN = 400;
    /** Sanity restored by petting. */
    public static final float PET_SANITY = 15f;

    /**
     * Looping animations picked by the "body" controller depending on whether the mob is moving.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp529.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp529.walk");
    /**
     * Plays once rather than looping, so the purr ends on its own after each trigger.
     */
    private static final RawAnimation PURR = RawAnimation.begin().thenPlay("animation.scp529.purr");

    /**
     * Remaining ticks before the next pet is accepted; zero means it can be petted now.
     */
    private int petCooldown;

    public Scp529Entity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // No experience is dropped when it dies.
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 16);
    }

    /** Whether the stack is one of the fish items SCP-529 eats. */
    public static boolean isFish(ItemStack stack) {
        // Keep this in step with the tempt ingredient in registerGoals, or it would lure with fish it
        // then refuses to eat.
        return stack.is(Items.COD) || stack.is(Items.SALMON)
                || stack.is(Items.COOKED_COD) || stack.is(Items.COOKED_SALMON);
    }

    /**
     * Lower numbers take priority, so floating in water overrides being tempted, and being tempted
     * overrides strolling and looking around.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Follows players holding any of these fish at 1.1 times speed; the false flag means
        // sudden player movement does not scare it off.
        this.goalSelector.addGoal(2, new TemptGoal(this, 1.1,
                Ingredient.of(Items.COD, Items.SALMON, Items.COOKED_COD, Items.COOKED_SALMON), false));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Counts down only on the server, where pet() checks it. For example, PET_COOLDOWN of 400
        // allows a new pet 400 server ticks later, about 20 seconds at 20 ticks per second.
        if (!this.level().isClientSide() && this.petCooldown > 0) {
            this.petCooldown--;
        }
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);

        // Feeding: any fish heals it and resets the pet cooldown.
        if (isFish(held)) {
            // State changes happen only on the server; the client just reports the click as
            // handled.
            if (!this.level().isClientSide()) {
                Compat.consume(held, 1, player);
                this.heal(4f);
                // Feeding clears any remaining cooldown, so a player can pet it right after giving
                // it fish.
                this.petCooldown = 0;
                this.playSound(ModSounds.SCP529_MEOW.get(), 1.0f, 1.2f);
                hearts(5);
            }
            return Compat.success(this.level().isClientSide());
        }

        // Empty hand main-hand click = pet it.
        if (held.isEmpty() && hand == InteractionHand.MAIN_HAND) {
            if (!this.level().isClientSide()) {
                // A rejected pet only shows the gray busy hint in the action bar; the cooldown
                // keeps running unchanged.
                if (!pet(player)) {
                    Compat.message(player, Component.translatable("message.telnevio.scp529_busy")
                            .withStyle(ChatFormatting.GRAY), true);
                }
            }
            return Compat.success(this.level().isClientSide());
        }
        // Lets other interaction handling run for any other held item.
        return InteractionResult.PASS;
    }

    /**
     * Pet SCP-529: restores sanity, grants brief regeneration, and
     * triggers the purr. Returns false if it's still in cooldown.
     */
    public boolean pet(Player player) {
        // The quieter, lower-pitched meow marks a refused pet, and the cooldown is left untouched.
        if (this.petCooldown > 0) {
            this.playSound(ModSounds.SCP529_MEOW.get(), 0.8f, 0.9f);
            return false;
        }
        this.petCooldown = PET_COOLDOWN;
        // The controller and animation names must match the "action" controller and its "purr"
        // trigger in registerControllers.
        this.playTriggered("action", "purr");
        // A null player means every nearby player hears the purr, including the one petting.
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                ModSounds.SCP529_PURR.get(), SoundSource.NEUTRAL, 1f, 1f);
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 0));
        // Sanity is changed only for server-side players; on other player types this step is
        // skipped and everything else still happens.
        if (player instanceof ServerPlayer sp) {
            SanitySystem.addSanity(sp, PET_SANITY);
        }
        Compat.message(player, Component.translatable("message.telnevio.scp529_pet")
                .withStyle(ChatFormatting.GREEN), true);
        hearts(6);
        return true;
    }

    public int getPetCooldown() { return this.petCooldown; }

    private void hearts(int n) {
        // Particles are sent only from a server level, so a call on the client does nothing.
        if (this.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.HEART,
                    this.getX(), this.getY(0.9), this.getZ(),
                    n, 0.3, 0.2, 0.3, 0.02);
        }
    }

    // ---- sounds ----

    @Override
    protected SoundEvent getAmbientSound() { return ModSounds.SCP529_MEOW.get(); }

    @Override
    public int getAmbientSoundInterval() { return 400; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return ModSounds.SCP529_MEOW.get(); }

    /**
     * Volume for its ambient and hurt meows; the explicit playSound calls above pass their own
     * volumes.
     */
    @Override
    protected float getSoundVolume() { return 0.6f; }

    // ---- animation ----

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Base loop: walk while moving, idle otherwise.
        controllers.add(new AnimationController<>(this, "body", 4,
                state -> state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        // Action layer: plays the triggered purr, otherwise stopped.
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("purr", PURR));
    }
}

package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * SCP-343: a friendly wanderer. Right-click it with an empty main hand and it performs one of
 * six random miracles on you, after which it goes quiet for a while.
 */
public class Scp343Entity extends FriendlyScpEntity {

    public static final int MIRACLES = 6;
    public static final int PATIENCE = 200;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.staff.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.staff.walk");
    private static final RawAnimation WAVE = RawAnimation.begin().thenPlay("animation.staff.wave");

    private int patience;

    public Scp343Entity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes().add(Attributes.MAX_HEALTH, 60)
                .add(Attributes.MOVEMENT_SPEED, 0.2).add(Attributes.FOLLOW_RANGE, 16);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The counter stops at zero and never goes negative.
        if (this.patience > 0) this.patience--;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only an empty main hand counts, and other clicks pass. Both sides take this branch and
        // answer through Compat.success, but the miracle and the patience change happen only where
        // isClientSide is false.
        if (hand == InteractionHand.MAIN_HAND && player.getItemInHand(hand).isEmpty()) {
            if (!level().isClientSide()) {
                // While patience is above zero, the player only gets the wait message and the
                // counter is not reset.
                if (this.patience > 0) {
                    Compat.message(player, Component.translatable("message.telnevio.scp343_wait")
                            .withStyle(ChatFormatting.GRAY), true);
                } else {
                    playTriggered("action", "wave");
                    miracle(player, getRandom());
                    // Patience is set after the miracle and then counts down by one per aiStep
                    // call, giving 200 calls between miracles.
                    this.patience = PATIENCE;
                }
            }
            return Compat.success(level().isClientSide());
        }
        return InteractionResult.PASS;
    }

    /**
     * Performs a random miracle on the player and returns its index.
     */
    public static int miracle(Player player, RandomSource random) {
        // The index is 0 to 5, and case 5 falls to default. MIRACLES has to match the number of
        // cases and the message keys scp343_0 to scp343_5.
        int miracle = random.nextInt(MIRACLES);
        switch (miracle) {
            case 0:
                player.heal(40);
                // Amplifier 1 is the second level, lasting 200 ticks.
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1));
                break;
            case 1:
                give(player, new ItemStack(Items.DIAMOND));
                break;
            case 2:
                player.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 60, 1));
                player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 400, 0));
                break;
            case 3:
                give(player, new ItemStack(Items.BREAD, 5));
                give(player, new ItemStack(Items.COOKED_COD, 2));
                break;
            case 4:
                player.addEffect(new MobEffectInstance(MobEffects.LUCK, 6000, 0));
                break;
            default:
                give(player, new ItemStack(Items.DIRT));
                break;
        }
        // Particles are sent only from a ServerLevel. The sound and the message below run on
        // either side.
        if (player.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.END_ROD,
                    player.getX(), player.getY(1.0), player.getZ(), 20, 0.4, 0.4, 0.4, 0.05);
        }
        // A null first argument excludes no player from hearing the sound.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.NEUTRAL,
                0.7f, 1.4f);
        Compat.message(player, Component.translatable("message.telnevio.scp343_" + miracle).withStyle(ChatFormatting.YELLOW), true);
        return miracle;
    }

    private static void give(Player player, ItemStack stack) {
        // When add returns false, the same stack is passed to drop, so a reward that
        // doesn't fit is not just dropped from the code path.
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "body", 5,
                state -> state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("wave", WAVE));
    }
}

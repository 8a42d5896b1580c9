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
        this.f_21364_ = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_().m_22268_(Attributes.f_22276_, 60)
                .m_22268_(Attributes.f_22279_, 0.2).m_22268_(Attributes.f_22277_, 16);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // The counter stops at zero and never goes negative.
        if (this.patience > 0) this.patience--;
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Only an empty main hand counts, and other clicks pass. Both sides take this branch and
        // answer through Compat.success, but the miracle and the patience change happen only where
        // m_5776_ is false.
        if (hand == InteractionHand.MAIN_HAND && player.m_21120_(hand).m_41619_()) {
            if (!m_9236_().m_5776_()) {
                // While patience is above zero, the player only gets the wait message and the
                // counter is not reset.
                if (this.patience > 0) {
                    player.m_5661_(Component.m_237115_("message.telnevio.scp343_wait")
                            .m_130940_(ChatFormatting.GRAY), true);
                } else {
                    playTriggered("action", "wave");
                    miracle(player, m_217043_());
                    // Patience is set after the miracle and then counts down by one per m_8107_
                    // call, giving 200 calls between miracles.
                    this.patience = PATIENCE;
                }
            }
            return Compat.success(m_9236_().m_5776_());
        }
        return InteractionResult.PASS;
    }

    /**
     * Performs a random miracle on the player and returns its index.
     */
    public static int miracle(Player player, RandomSource random) {
        // The index is 0 to 5, and case 5 falls to default. MIRACLES has to match the number of
        // cases and the message keys scp343_0 to scp343_5.
        int miracle = random.m_188503_(MIRACLES);
        switch (miracle) {
            case 0:
                player.m_5634_(40);
                // Amplifier 1 is the second level, lasting 200 ticks.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 1));
                break;
            case 1:
                give(player, new ItemStack(Items.f_42415_));
                break;
            case 2:
                player.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 60, 1));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 400, 0));
                break;
            case 3:
                give(player, new ItemStack(Items.f_42406_, 5));
                give(player, new ItemStack(Items.f_42530_, 2));
                break;
            case 4:
                player.m_7292_(new MobEffectInstance(MobEffects.f_19621_, 6000, 0));
                break;
            default:
                give(player, new ItemStack(Items.f_42329_));
                break;
        }
        // Particles are sent only from a ServerLevel. The sound and the message below run on
        // either side.
        if (player.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123810_,
                    player.m_20185_(), player.m_20227_(1.0), player.m_20189_(), 20, 0.4, 0.4, 0.4, 0.05);
        }
        // A null first argument excludes no player from hearing the sound.
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12275_, SoundSource.NEUTRAL,
                0.7f, 1.4f);
        player.m_5661_(Component.m_237115_("message.telnevio.scp343_" + miracle).m_130940_(ChatFormatting.YELLOW), true);
        return miracle;
    }

    private static void give(Player player, ItemStack stack) {
        // When m_36054_ returns false, the same stack is passed to m_36176_, so a reward that
        // doesn't fit is not just dropped from the code path.
        if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "body", 5,
                state -> state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("wave", WAVE));
    }
}

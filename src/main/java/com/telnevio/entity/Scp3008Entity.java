package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;

import net.minecraft.core.BlockPos;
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

    private boolean closed = false;

    public Scp3008Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 40.0D)
                .m_22268_(Attributes.f_22284_, 2.0D)
                .m_22268_(Attributes.f_22279_, 0.22D)
                .m_22268_(Attributes.f_22277_, 40.0D)
                .m_22268_(Attributes.f_22281_, 6.0D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.6D, true));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, Scp3008Entity.class));
        // The isClosed check means no player is acquired while open; only HurtByTargetGoal can
        // pick a target then.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                p -> p instanceof Player player && this.isPrey(player)
                        && this.isInTerritory(player) && this.isClosed()));
    }

    /**
     * Store-closed test: local block light below the threshold, and either night
     * or little sky light reaching this spot.
     */
    public static boolean isClosingTime(Level level, BlockPos pos) {
        int blockLight = level.m_45517_(LightLayer.BLOCK, pos);
        int skyLight = level.m_45517_(LightLayer.SKY, pos);
        return isClosingTime(blockLight, skyLight, Compat.isNight(level));
    }

    public static boolean isClosingTime(int blockLight, int skyLight, boolean night) {
        // The block-light bound is strict: light 5 with sky light 3 is closed, light 5 with sky
        // light 10 by day is open, and light 6 or more is never closed.
        return blockLight < CLOSED_BRIGHTNESS && (skyLight < 6 || night);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public boolean isActiveThreat() {
        // Threat status requires the closed state as well as the base conditions.
        return closed && super.isActiveThreat();
    }

    @Override
    public float sanityPressure() {
        return closed ? 1.0f : 0.2f;
    }

    @Override
    protected int flickerRadius() {
        // A radius of 0 turns flicker off while open.
        return closed ? 5 : 0;
    }

    @Override
    protected int deathDuration() {
        return 28;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The light test runs only when f_19797_ is a multiple of 20, so the closed state can lag
        // a light change by up to 19 passes.
        if (m_9236_().m_5776_() || !m_6084_() || this.f_19797_ % 20 != 0) return;

        boolean now = isClosingTime(m_9236_(), m_20183_());
        // The announcement and the target drop below happen only on a transition, not on every
        // check.
        if (now == closed) return;
        closed = now;

        long time = m_9236_().m_46467_();
        // The starting value of -10 000 lets the first announcement through at any time of at
        // least 0; with time 0, the gap is 10 000 > 600.
        if (Math.abs(time - lastAnnouncement) > 600L) {
            lastAnnouncement = time;
            m_5496_(now ? ModSounds.SCP3008_CLOSED.get() : ModSounds.SCP3008_OPEN.get(), 3.0f, 1.0f);
        }
        // When m_21188_ is null, the target is always dropped.
        if (!now && (m_21188_() == null || m_21188_() != m_5448_())) {
            m_6710_(null); // store opens: drop the target unless it is the one that last hurt it
        }
    }

    @Override
    public boolean m_7327_(Entity target) {
        boolean hit = super.m_7327_(target);
        if (hit) {
            playTriggered("action", "attack");
            // Pitch spans 0.9 to 1.1; a draw of 0.5 gives 1.0.
            this.m_5496_(ModSounds.SCP3008_ATTACK.get(), 1.0f, 0.9f + this.m_217043_().m_188501_() * 0.2f);
            if (target instanceof LivingEntity living) {
                // Only living targets get the 60-tick effect.
                living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 0));
            }
        }
        return hit;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return ModSounds.SCP3008_HURT.get();
    }

    @Override
    protected SoundEvent m_5592_() {
        return ModSounds.SCP3008_DEATH.get();
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(ModSounds.SCP3008_STEP.get(), 0.3f, 1.0f);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "body", 5, state -> {
            if (m_21224_()) return state.setAndContinue(DEATH);
            if (!state.isMoving()) return state.setAndContinue(IDLE);
            // While moving, m_5912_ picks RUN over WALK.
            return state.setAndContinue(m_5912_() ? RUN : WALK);
        }));

        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK));
    }
}

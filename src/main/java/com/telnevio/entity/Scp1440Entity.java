package com.telnevio.entity;

import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.SanitySystem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * SCP-1440: a slow wanderer surrounded by a blighting aura. Every pulse it
 * withers living things nearby and weathers crops, water and leaves around it.
 */
public class Scp1440Entity extends ScpEntity {

    /** Passive age/blight radius, in blocks. */
    public static final double BLIGHT_RANGE = 6.0;

    private static final RawAnimation IDLE  = RawAnimation.begin().thenLoop("animation.scp1440.idle");
    private static final RawAnimation WALK  = RawAnimation.begin().thenLoop("animation.scp1440.walk");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp1440.death");

    /** Ticks between blight pulses. */
    public static final int BLIGHT_INTERVAL = 40;

    public Scp1440Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 20;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 60.0)
                .m_22268_(Attributes.f_22279_, 0.18D)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22284_, 20.0D)
                .m_22268_(Attributes.f_22285_, 8.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22281_, 0.0D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Only wanders on its own; drifting toward players is handled in the tick.
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
    }

    // ------------------------------------------------------------ the blight

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Server only. Stops once this entity is dying, so a corpse neither blights nor drifts.
        if (this.m_9236_().m_5776_() || this.m_21224_()) return;

        // Passive age aura, pulsed on a fixed interval.
        if (this.f_19797_ % BLIGHT_INTERVAL == 0) {
            blight();
        }
        // Drift toward a nearby player in territory who is more than three blocks away.
        if (this.f_19797_ % BLIGHT_INTERVAL == 0) {
            Player near = this.m_9236_().m_45930_(this, 32.0);
            if (near != null && isPrey(near) && isInTerritory(near)
                    && this.m_20280_(near) > 9.0) {
                this.m_21573_().m_5624_(near, 0.9);
            }
        }
    }

    /**
     * Passive age aura: apply it to everything inside {@link #BLIGHT_RANGE}
     * and weather a few random blocks nearby.
     *
     * @return how many living things this pulse caught
     */
    public int blight() {
        if (!(this.m_9236_() instanceof ServerLevel server)) return 0;
        // Skips itself, dead entities, all ScpEntity and FriendlyScpEntity, and players for whom
        // p.m_7500_() or p.m_5833_() holds.
        List<LivingEntity> near = server.m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(BLIGHT_RANGE),
                e -> e != this && e.m_6084_()
                        && !(e instanceof ScpEntity) && !(e instanceof FriendlyScpEntity)
                        && !(e instanceof Player p && (p.m_7500_() || p.m_5833_())));
        for (LivingEntity e : near) {
            // Lasts 60 ticks but is reapplied every 40, so it stays unbroken while the target
            // remains in range.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 60, 0));
            if (e instanceof ServerPlayer player) {
                // Each pulse also shocks server players by 1.0 on top of the effect.
                SanitySystem.shock(player, 1.0F);
            }
        }
        // The world weathers around him too, a little per pulse.
        BlockPos base = this.m_20183_();
        // Six draws in a 9 x 3 x 9 box: x and z offsets -4..4, y offset -1..1. The same block can
        // be drawn twice, and unmatched blocks are left alone.
        for (int i = 0; i < 6; i++) {
            BlockPos pos = base.m_7918_(this.f_19796_.m_188503_(9) - 4, this.f_19796_.m_188503_(3) - 1,
                    this.f_19796_.m_188503_(9) - 4);
            BlockState state = server.m_8055_(pos);
            if (state.m_60734_() instanceof CropBlock) {
                server.m_7731_(pos, Blocks.f_50036_.m_49966_(), 3);
            } else if (state.m_60713_(Blocks.f_50440_)) {
                server.m_7731_(pos, Blocks.f_50546_.m_49966_(), 3);
            } else if (state.m_204336_(BlockTags.f_13035_)) {
                // Tagged blocks are removed without drops.
                server.m_7471_(pos, false);
            }
        }
        // 20 particles spread 2.4 blocks horizontally (6 * 0.4) and 0.8 vertically.
        server.m_8767_(ParticleTypes.f_123783_,
                this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 20,
                BLIGHT_RANGE * 0.4, 0.8, BLIGHT_RANGE * 0.4, 0.0);
        // The wither sound plays only when the pulse caught at least one entity.
        if (!near.isEmpty()) {
            server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    ModSounds.SCP1440_WITHER.get(), SoundSource.HOSTILE, 0.8F, 0.8F);
        }
        // Returns 0 outside a ServerLevel, and 0 when nothing qualified.
        return near.size();
    }

    @Override
    public float sanityPressure() {
        return 0.5F;
    }

    @Override
    protected int deathDuration() {
        return 24;
    }

    @Override protected SoundEvent m_7515_() { return ModSounds.SCP1440_SIGH.get(); }
    @Override public int m_8100_() { return 240; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return ModSounds.SCP1440_HURT.get(); }
    @Override protected SoundEvent m_5592_() { return ModSounds.SCP1440_DEATH.get(); }

    // ----------------------------------------------------------------- anim

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<Scp1440Entity>(this, "body", 4, state -> {
            if (m_21224_()) return state.setAndContinue(DEATH);
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
    }
}

package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.entity.Scp106Entity;
import com.telnevio.item.ScpArmorItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;

/**
 * A floor <b>corrosion</b> patch. Non-solid and walk-through like
 * {@link DecalBlock}.
 *
 * <p>With {@code temporary=true} the patch removes itself after a while.
 *
 * <p>Mechanics: it gives off particles; living entities in it are slowed and
 * receive status effects, except SCP-106, creative or spectator players and
 * wearers of a {@link ScpArmorItem#hasFullHazmat(LivingEntity) full hazmat} suit.
 */
public class CorrosionBlock extends DecalBlock {
    public static final MapCodec<CorrosionBlock> CODEC = m_306223_(CorrosionBlock::new);
    /**
     * Defaults to false, so a patch is permanent unless placed with temporary=true.
     */
    public static final BooleanProperty TEMPORARY = BooleanProperty.m_61465_("temporary");

    public CorrosionBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(TEMPORARY, false));
    }

    @Override
    protected MapCodec<CorrosionBlock> m_304657_() {
        return CODEC;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(TEMPORARY);
    }

    /** Temporary patches schedule their own removal (500–799 ticks). */
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos,
                        BlockState oldState, boolean movedByPiston) {
        // Scheduling happens only when the block newly appears, not when its own state changes.
        // This means flipping the flag does not reschedule.
        if (state.m_61143_(TEMPORARY) && !oldState.m_60713_(this)) {
            level.m_186460_(pos, this, 500 + level.m_213780_().m_188503_(300));
        }
    }

    /** A temporary patch disappears when its scheduled tick fires. */
    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A scheduled tick that fires after the flag was cleared leaves the patch in place.
        if (state.m_61143_(TEMPORARY)) {
            level.m_7471_(pos, false);
        }
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Effects are applied only on the server.
        if (level.m_5776_() || !(entity instanceof LivingEntity living)) return;
        if (entity instanceof Scp106Entity) return;                    // SCP-106 is unaffected
        if (entity instanceof Player p && (p.m_7500_() || p.m_5833_())) return;
        if (ScpArmorItem.hasFullHazmat(living)) return;                // a full hazmat suit protects

        // Movement inside the patch is scaled to 0.7 horizontally while vertical speed is kept.
        living.m_7601_(state, new Vec3(0.7, 1.0, 0.7));
        // This effect is added only when absent, so repeated contact does not refresh its timer.
        if (!living.m_21023_(MobEffects.f_19615_)) {
            living.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 60, 0));
        }
        // This one is refreshed on every contact at amplifier 1, so it lasts 40 ticks after the
        // entity leaves.
        living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Per call there is a 1 in 4 chance of the first particle and a 1 in 12 chance of the
        // second.
        if (random.m_188503_(4) == 0) {
            level.m_7106_(ParticleTypes.f_123765_,
                pos.m_123341_() + random.m_188500_(), pos.m_123342_() + 0.05, pos.m_123343_() + random.m_188500_(), 0, 0.01, 0);
        }
        if (random.m_188503_(12) == 0) {
            level.m_7106_(ParticleTypes.f_123762_,
                pos.m_123341_() + random.m_188500_(), pos.m_123342_() + 0.1, pos.m_123343_() + random.m_188500_(), 0, 0.015, 0);
        }
    }
}

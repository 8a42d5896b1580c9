package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.system.PocketDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Pocket dimension exit: a non-spectator player stepping into it leaves through the exit given by {@link #EXIT}. */
public class PocketExitBlock extends Block {

    public static final MapCodec<PocketExitBlock> CODEC = m_306223_(PocketExitBlock::new);
    /**
     * Six exit values, 0 to 5, passed unchanged to PocketDimension.useExit.
     */
    public static final IntegerProperty EXIT = IntegerProperty.m_61631_("exit", 0, 5);

    public PocketExitBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(EXIT, 0));
    }

    @Override
    protected MapCodec<PocketExitBlock> m_304657_() {
        return CODEC;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(EXIT);
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Runs only on the server and only for players. Spectators pass through without leaving.
        if (!level.m_5776_() && entity instanceof ServerPlayer player && !player.m_5833_()) {
            PocketDimension.useExit(player, state.m_61143_(EXIT));
        }
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Two particles per call at random points inside the block's cube, drifting down at 0.02
        // per tick.
        for (int i = 0; i < 2; i++) {
            level.m_7106_(ParticleTypes.f_123755_,
                    pos.m_123341_() + random.m_188500_(), pos.m_123342_() + random.m_188500_(),
                    pos.m_123343_() + random.m_188500_(), 0.0D, -0.02D, 0.0D);
        }
        // One call in three also adds a particle that does not move.
        if (random.m_188503_(3) == 0) {
            level.m_7106_(ParticleTypes.f_123765_,
                    pos.m_123341_() + random.m_188500_(), pos.m_123342_() + random.m_188500_(),
                    pos.m_123343_() + random.m_188500_(), 0.0D, 0.0D, 0.0D);
        }
    }
}

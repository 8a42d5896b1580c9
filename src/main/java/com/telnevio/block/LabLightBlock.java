package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.system.Facility;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Facility light. It stays lit unless it receives a redstone signal or the
 * facility power at its position is cut; changes are applied on a short
 * scheduled tick after a neighbour update.
 */
public class LabLightBlock extends Block {

    public static final MapCodec<LabLightBlock> CODEC = m_306223_(LabLightBlock::new);
    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;

    public LabLightBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Starts lit, which fits the rule that a light with no signal and with power on shows
        // light.
        m_49959_(f_49792_.m_61090_().m_61124_(LIT, true));
    }

    @Override
    protected MapCodec<LabLightBlock> m_304657_() {
        return CODEC;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(LIT);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Placement checks only the redstone signal, not facility power. A light placed where
        // power is cut starts lit until a neighbour update schedules a re-check.
        return m_49966_().m_61124_(LIT, !context.m_43725_().m_276867_(context.m_8083_()));
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        // Only the server decides. The client never schedules a tick.
        if (level.m_5776_()) {
            return;
        }
        boolean shouldLit = shouldBeLit(level, pos);
        if (shouldLit != state.m_61143_(LIT)) {
            // Schedules only on a mismatch. The tick re-checks, so a signal that flips back within
            // the 2 ticks changes nothing.
            level.m_186460_(pos, this, 2);
        }
    }

    public boolean shouldBeLit(Level level, BlockPos pos) {
        return !level.m_276867_(pos) && !Facility.isPowerCut(level, pos);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        boolean shouldLit = shouldBeLit(level, pos);
        if (shouldLit != state.m_61143_(LIT)) {
            // Flag 2 sends the change to clients without notifying neighbours.
            level.m_7731_(pos, state.m_61124_(LIT, shouldLit), 2);
        }
    }
}

package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.system.BreachManager;
import com.telnevio.system.Facility;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Facility emergency light. While the power is cut at its position or a
 * red alert is on, each scheduled tick toggles it and schedules the next
 * one; otherwise it goes dark and stops.
 */
public class EmergencyLightBlock extends Block {

    public static final MapCodec<EmergencyLightBlock> CODEC = m_306223_(EmergencyLightBlock::new);
    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;

    /**
     * The delay between toggles: at 12 ticks, the light is lit for 12 and dark for 12.
     */
    public static final int BLINK_TICKS = 12;

    public EmergencyLightBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_().m_61124_(LIT, false));
    }

    @Override
    protected MapCodec<EmergencyLightBlock> m_304657_() { return CODEC; }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(LIT);
    }

    @Override
    public void m_213897_(BlockState s, ServerLevel level, BlockPos pos, RandomSource r) {
        if (Facility.isPowerCut(level, pos) || BreachManager.isRedAlert(level)) {
            level.m_7731_(pos, s.m_61124_(LIT, !s.m_61143_(LIT)), 2);
            // A tick is rescheduled only in this branch. Once neither condition holds, the chain
            // stops, and the light stays idle until something else schedules a tick.
            level.m_186460_(pos, this, BLINK_TICKS);
        } else if (s.m_61143_(LIT)) {
            // Forced dark so the light does not stay lit after the power returns or the alert
            // ends.
            level.m_7731_(pos, s.m_61124_(LIT, false), 2);
        }
    }
}

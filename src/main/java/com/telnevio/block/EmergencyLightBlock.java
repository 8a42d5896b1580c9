/*
 * A block with a single lit property whose blinking comes entirely from scheduled ticks. Each tick
 * reads Facility's power state at the block's own position and BreachManager's level-wide alert
 * state. It then either flips LIT and reschedules itself, or ends the chain.
 */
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

    public static final MapCodec<EmergencyLightBlock> CODEC = simpleCodec(EmergencyLightBlock::new);
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /**
     * Delay between toggles, so one full on-off cycle lasts two of these, 24 ticks.
     */
    public static final int BLINK_TICKS = 12;

    public EmergencyLightBlock(BlockBehaviour.Properties props) {
        super(props);
        // Starts unlit, so a freshly placed light stays dark until a tick toggles it.
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected MapCodec<EmergencyLightBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    public void tick(BlockState s, ServerLevel level, BlockPos pos, RandomSource r) {
        if (Facility.isPowerCut(level, pos) || BreachManager.isRedAlert(level)) {
            // Flag 2 sends the new state to clients without notifying neighbouring blocks.
            level.setBlock(pos, s.setValue(LIT, !s.getValue(LIT)), 2);
            // Rescheduling here is what keeps the blink going; without it the light would toggle
            // once and freeze.
            level.scheduleTick(pos, this, BLINK_TICKS);
        } else if (s.getValue(LIT)) {
            level.setBlock(pos, s.setValue(LIT, false), 2);
        }
    }
}

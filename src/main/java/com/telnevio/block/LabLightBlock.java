/*
 * Keeps the LIT state equal to shouldBeLit, which is true only when the position has no redstone
 * signal and Facility.isPowerCut returns false. On the server, neighborChanged compares that
 * wanted value with the current state and, only on a mismatch, schedules a tick 2 ticks later.
 * tick then evaluates again and writes the state only if it still differs, so a signal that flips
 * back within those 2 ticks changes nothing.
 */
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
import net.minecraft.world.level.redstone.Orientation;

import org.jetbrains.annotations.Nullable;

/**
 * Facility light. It stays lit unless it receives a redstone signal or the
 * facility power at its position is cut; changes are applied on a short
 * scheduled tick after a neighbour update.
 */
public class LabLightBlock extends Block {

    public static final MapCodec<LabLightBlock> CODEC = simpleCodec(LabLightBlock::new);
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public LabLightBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Starting lit means a block created without a placement context, such as one set directly
        // by code, begins lit.
        registerDefaultState(stateDefinition.any().setValue(LIT, true));
    }

    @Override
    protected MapCodec<LabLightBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Placement checks only redstone, not facility power, so a light placed where power is cut
        // starts lit until a neighbour update triggers a fresh check.
        return defaultBlockState().setValue(LIT, !context.getLevel().hasNeighborSignal(context.getClickedPos()));
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                @Nullable Orientation orientation, boolean movedByPiston) {
        // Scheduling ticks and changing state are left to the server; the client only receives the
        // result.
        if (level.isClientSide()) {
            return;
        }
        boolean shouldLit = shouldBeLit(level, pos);
        if (shouldLit != state.getValue(LIT)) {
            level.scheduleTick(pos, this, 2);
        }
    }

    /**
     * Both neighborChanged and tick call this, so the scheduling check and the final write use the
     * same rule.
     */
    public boolean shouldBeLit(Level level, BlockPos pos) {
        return !level.hasNeighborSignal(pos) && !Facility.isPowerCut(level, pos);
    }

    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        boolean shouldLit = shouldBeLit(level, pos);
        if (shouldLit != state.getValue(LIT)) {
            // Flag 2 sends the change to clients but leaves out the neighbour-notify bit, so this
            // write triggers no further neighbour updates.
            level.setBlock(pos, state.setValue(LIT, shouldLit), 2);
        }
    }
}

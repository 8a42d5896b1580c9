package com.telnevio.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A thin floor <b>decal</b> block. It needs a sturdy top face below it and
 * breaks when that support is removed.
 */
public class DecalBlock extends Block {
    public static final MapCodec<DecalBlock> CODEC = m_306223_(DecalBlock::new);
    /**
     * A full-width outline only 0.25 of a pixel high, lying on the floor.
     */
    protected static final VoxelShape SHAPE = Block.m_49796_(0.0, 0.0, 0.0, 16.0, 0.25, 16.0);

    public DecalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends DecalBlock> m_304657_() {
        return CODEC;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        // The block below must present a sturdy upward face.
        return level.m_8055_(below).m_60783_(level, below, Direction.UP);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState other,
                              LevelAccessor level, BlockPos pos, BlockPos otherPos) {
        // Only a change from below re-checks support, and failing turns the decal into air.
        // Subclasses such as CorrosionBlock inherit this.
        return direction == Direction.DOWN && !state.m_60710_(level, pos)
            ? Blocks.f_50016_.m_49966_()
            : super.m_7417_(state, direction, other, level, pos, otherPos);
    }
}

/*
 * Thin full-width floor blocks that exist only on top of a sturdy upward face. canSurvive checks
 * the block below, and updateShape uses that check when the block below changes, turning the decal
 * into air once its support is gone.
 */
package com.telnevio.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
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
    public static final MapCodec<DecalBlock> CODEC = simpleCodec(DecalBlock::new);
    /**
     * Block.box works in 1/16-block pixels, so 0.25 makes the shape 1/64 of a block tall while
     * covering the whole footprint.
     */
    protected static final VoxelShape SHAPE = Block.box(0.0, 0.0, 0.0, 16.0, 0.25, 16.0);

    public DecalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends DecalBlock> codec() {
        return CODEC;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        // Only the top face of the block directly below counts, so a support that is not sturdy
        // there, such as a slab in its lower half, fails.
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    public BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                              BlockPos pos, Direction direction, BlockPos otherPos,
                              BlockState other, RandomSource random) {
        // Only an update coming from below is rechecked. Changes to the side or above fall through
        // to the default handling.
        return direction == Direction.DOWN && !state.canSurvive(level, pos)
            ? Blocks.AIR.defaultBlockState()
            : super.updateShape(state, level, ticks, pos, direction, otherPos, other, random);
    }
}

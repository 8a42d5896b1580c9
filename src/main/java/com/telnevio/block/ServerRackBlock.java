/*
 * Defines a decorative rack block whose horizontal facing comes from the placing player's heading
 * and which plays an occasional faint buzz during client animation ticks.
 */
package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class ServerRackBlock extends HorizontalDirectionalBlock {

    public static final MapCodec<ServerRackBlock> CODEC = simpleCodec(ServerRackBlock::new);

    public ServerRackBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<ServerRackBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The facing is the opposite of the player's heading, so the front points at whoever
        // placed it; a player looking west gets a rack facing east.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /** Occasional faint electrical buzz. */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Each animation tick has a 1 in 80 chance to play the sound.
        if (random.nextInt(80) == 0) {
            // The sound plays at the block centre at volume 0.2, with a pitch from 0.5 up to just
            // under 0.7; the false flag skips distance delay, and playLocalSound reaches only the
            // local client.
            level.playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                ModSounds.LIGHT_BUZZ.get(), SoundSource.BLOCKS, 0.2F, 0.5F + random.nextFloat() * 0.2F, false);
        }
    }

}

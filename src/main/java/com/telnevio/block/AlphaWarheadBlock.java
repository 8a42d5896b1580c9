/*
 * A horizontally facing block that turns its front toward whoever places it and passes every item
 * use on it to AlphaWarhead.use on the server. useItemOn forwards to scp_useItemOn and unwraps its
 * result, so the warhead handling is the same whichever method is called.
 */
package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.compat.ItemInteractionResult;
import com.telnevio.system.AlphaWarhead;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

public class AlphaWarheadBlock extends HorizontalDirectionalBlock {
    /**
     * Returned by codec(); built from the Properties constructor.
     */
    public static final MapCodec<AlphaWarheadBlock> CODEC = simpleCodec(AlphaWarheadBlock::new);

    public AlphaWarheadBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Gives the block a valid facing before any placement sets one.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<AlphaWarheadBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING has to be added here; otherwise the setValue calls in the constructor and in
        // placement would name a property the state does not have.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A placer looking east gets a block facing west, that is, facing back toward them.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /** Any use is handed to AlphaWarhead on the server, with the held stack. */
    public ItemInteractionResult scp_useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                               Player player, InteractionHand hand, BlockHitResult hit) {
        // Only a server level passes this test, so the client never calls AlphaWarhead.
        if (level instanceof ServerLevel server) {
            AlphaWarhead.use(server, pos, player, stack);
        }
        // The result depends only on the side, not on what AlphaWarhead.use did with the
        // interaction.
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                       Player player, InteractionHand hand, BlockHitResult hit) {
        // The compat result is converted back to the standard InteractionResult the base class
        // expects.
        return scp_useItemOn(stack, state, level, pos, player, hand, hit).result();
    }
}

/*
 * Defines a terminal block with a horizontal facing that turns toward the player who places it.
 * Every item click goes to useItemOn, which delegates to scp_useItemOn; on the server that method
 * hands the click to Cctv.useTerminal, and useItemOn then unwraps the compat result for the game.
 */
package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.compat.ItemInteractionResult;
import com.telnevio.system.Cctv;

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

public class SurveillanceTerminalBlock extends HorizontalDirectionalBlock {

    public static final MapCodec<SurveillanceTerminalBlock> CODEC = simpleCodec(SurveillanceTerminalBlock::new);

    public SurveillanceTerminalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<SurveillanceTerminalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The facing is the opposite of the player's heading, so a player looking south gets a
        // terminal facing north, toward them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    public ItemInteractionResult scp_useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Unlike the camera, this does no item check: any held stack is forwarded together with
        // the level as a ServerLevel, and the client does nothing here.
        if (level instanceof ServerLevel server) Cctv.useTerminal(server, pos, player, stack);
        // This always reports success, so the click never passes on to the default block
        // interaction.
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                       Player player, InteractionHand hand, BlockHitResult hit) {
        // Bridges the vanilla override to scp_useItemOn and returns the plain InteractionResult
        // held in the compat result.
        return scp_useItemOn(stack, state, level, pos, player, hand, hit).result();
    }

}

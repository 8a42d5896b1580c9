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

    public static final MapCodec<SurveillanceTerminalBlock> CODEC = m_306223_(SurveillanceTerminalBlock::new);

    public SurveillanceTerminalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected MapCodec<SurveillanceTerminalBlock> m_304657_() {
        return CODEC;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Faces opposite the placer's horizontal direction, the same rule the server rack uses.
        return m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    public ItemInteractionResult scp_useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Unlike the camera, no item is filtered here: any stack is passed to Cctv.useTerminal on
        // the server, which decides what to do.
        if (level instanceof ServerLevel server) Cctv.useTerminal(server, pos, player, stack);
        // Always reports success, so a terminal use never falls through to default handling.
        return ItemInteractionResult.sidedSuccess(level.m_5776_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // No empty-hand handler is given; all use goes through scp_useItemOn.
        return ItemInteractionResult.legacyUse(this::scp_useItemOn, null, state, level, pos, player, hand, hit);
    }

}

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

/**
 * A horizontally facing block that hands every use to AlphaWarhead.use on the server.
 */
public class AlphaWarheadBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<AlphaWarheadBlock> CODEC = m_306223_(AlphaWarheadBlock::new);

    public AlphaWarheadBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected MapCodec<AlphaWarheadBlock> m_304657_() {
        return CODEC;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Faces opposite to the placer's horizontal direction, so its front turns toward them.
        return this.m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    /** Any use is handed to AlphaWarhead on the server, with the held stack. */
    public ItemInteractionResult scp_useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                               Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the server acts; the client just reports success so the use is not passed on.
        if (level instanceof ServerLevel server) {
            AlphaWarhead.use(server, pos, player, stack);
        }
        return ItemInteractionResult.sidedSuccess(level.m_5776_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                   InteractionHand hand, BlockHitResult hit) {
        // No bare-hand handler is given; scp_useItemOn is the only use path here.
        return ItemInteractionResult.legacyUse(this::scp_useItemOn, null, state, level, pos, player, hand, hit);
    }
}

package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.block.entity.SecurityCameraBlockEntity;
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
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SecurityCameraBlock extends BaseEntityBlock {

    public static final MapCodec<SecurityCameraBlock> CODEC = m_306223_(SecurityCameraBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * Range 0 to 2. Placement always uses the default value 0.
     */
    public static final IntegerProperty PART = IntegerProperty.m_61631_("part", 0, 2);

    private static final VoxelShape SHAPE = Block.m_49796_(4, 3, 4, 12, 12, 12);

    public SecurityCameraBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(PART, 0));
    }

    @Override
    protected MapCodec<SecurityCameraBlock> m_304657_() {
        return CODEC;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, PART);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction face = context.m_43719_();
        // Placed on a horizontal face, the camera takes that face. On a top or bottom face it
        // falls back to the opposite of the placer's horizontal direction, so FACING here is
        // always horizontal.
        return m_49966_().m_61124_(FACING, face.m_122434_().m_122479_() ? face : context.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // BaseEntityBlock renders nothing by default; MODEL makes the block model draw.
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Every camera gets its own block entity.
        return new SecurityCameraBlockEntity(pos, state);
    }

    public ItemInteractionResult scp_useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the link tool is handled. Any other item passes on to default handling.
        if (!Cctv.isLinkTool(stack)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The camera position is marked only on the server; the client just reports success.
        if (level instanceof ServerLevel) Cctv.mark(player, pos);
        return ItemInteractionResult.sidedSuccess(level.m_5776_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // No empty-hand handler, so using the camera without the link tool does nothing here.
        return ItemInteractionResult.legacyUse(this::scp_useItemOn, null, state, level, pos, player, hand, hit);
    }

}

/*
 * Defines a small camera block that has a block entity and mounts against walls. When placed, it
 * takes its facing from the clicked side or from the player's heading, and one fixed box serves as
 * its shape for every state. A right-click with an item goes first to useItemOn, which delegates
 * to scp_useItemOn. That method acts only for the link tool, recording the camera's position
 * through Cctv.mark on the server, and returns a compat result that useItemOn unwraps for the
 * game.
 */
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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SecurityCameraBlock extends BaseEntityBlock {

    public static final MapCodec<SecurityCameraBlock> CODEC = simpleCodec(SecurityCameraBlock::new);
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;
    /**
     * Extra state value in the range 0 to 2; it starts at 0, and nothing in this class changes it.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 2);

    /**
     * Measured in sixteenths of a block: 8 wide, 9 tall (y 3 to 12) and 8 deep, centred
     * horizontally; getShape returns it whatever the facing.
     */
    private static final VoxelShape SHAPE = Block.box(4, 3, 4, 12, 12, 12);

    public SecurityCameraBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PART, 0));
    }

    @Override
    protected MapCodec<SecurityCameraBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        // Clicking the east side of a block gives face EAST, so the camera faces east, away from
        // that block; clicking a top or bottom face falls back to the opposite of the player's
        // heading, so a player looking north gets a camera facing south.
        return defaultBlockState().setValue(FACING, face.getAxis().isHorizontal() ? face : context.getHorizontalDirection().getOpposite());
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // Draws the block through its baked model.
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SecurityCameraBlockEntity(pos, state);
    }

    public ItemInteractionResult scp_useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Any item other than the link tool passes, leaving the click to the default block
        // interaction.
        if (!Cctv.isLinkTool(stack)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // Marking happens only on the server; the client takes no action here but still reports
        // success below.
        if (level instanceof ServerLevel) Cctv.mark(player, pos);
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                       Player player, InteractionHand hand, BlockHitResult hit) {
        // Vanilla entry point; it delegates to scp_useItemOn and unwraps the compat result with
        // result().
        return scp_useItemOn(stack, state, level, pos, player, hand, hit).result();
    }

}

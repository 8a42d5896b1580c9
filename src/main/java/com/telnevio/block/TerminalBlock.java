/*
 * Shows a rotating log entry and the current breach status to a player who uses the terminal with
 * an empty hand. On the server, useWithoutItem picks a log key from the block position and game
 * time, sends a header, that log line and a status line, then plays a click. The status comes from
 * BreachManager at the moment of use. The block faces the placer, and FACING also picks one of two
 * outline shapes.
 */
package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
import com.telnevio.system.BreachManager;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** SCP Containment Terminal: a log reader and breach-status display. */
public class TerminalBlock extends HorizontalDirectionalBlock {

    public static final MapCodec<TerminalBlock> CODEC = MapCodec.unit(() -> null);

    /**
     * Must equal the number of terminal.telnevio.log.N translation keys, 0 to 13.
     */
    public static final int LOG_COUNT = 14;

    /**
     * Each shape is a low base plate plus an 11 pixel tall body; the east-west shape is the
     * north-south one with its x and z extents swapped.
     */
    private static final VoxelShape SHAPE_NS = Shapes.or(Block.box(1, 0, 3, 15, 2, 13), Block.box(2, 2, 3, 14, 13, 13));
    private static final VoxelShape SHAPE_EW = Shapes.or(Block.box(3, 0, 1, 13, 2, 15), Block.box(3, 2, 2, 13, 13, 14));

    public TerminalBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // North and south lie on the Z axis; east and west take the rotated shape.
        return state.getValue(FACING).getAxis() == Direction.Axis.Z ? SHAPE_NS : SHAPE_EW;
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel server) {
            // The game-time term grows by one every 200 ticks, so each terminal moves to its next
            // entry every 10 seconds, and the position hash gives different terminals different
            // starting points. floorMod keeps the index in 0 to 13 even when the product overflows
            // or is negative; for example, a sum of -3 gives 11.
            int log = Math.floorMod(pos.hashCode() * 31 + (int) (server.getGameTime() / 200L), LOG_COUNT);
            Compat.message(player, Component.translatable("terminal.telnevio.header").withStyle(ChatFormatting.DARK_GREEN), false);
            Compat.message(player, Component.translatable("terminal.telnevio.log." + log).withStyle(ChatFormatting.GREEN), false);
            // Queried on every use, so the status line tracks breaches that start or end between
            // uses.
            boolean breach = BreachManager.isBreachActive(server);
            Compat.message(player, Component.translatable(breach ? "terminal.telnevio.status.breach" : "terminal.telnevio.status.ok")
                    .withStyle(breach ? ChatFormatting.RED : ChatFormatting.DARK_GREEN), false);
            level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.4F, 1.6F);
        }
        return Compat.success(level.isClientSide());
    }
}

/*
 * A wall-facing control panel whose use runs switchOn on the server. That method marks the panel
 * POWERED, schedules a tick 100 ticks ahead, and returns the count from Facility.vent over a
 * 48-block radius. useWithoutItem turns that count into a status message for the player. The later
 * tick only clears POWERED, so the lit state is a timed indicator while the venting happens
 * immediately.
 */
package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
import com.telnevio.system.Facility;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Vent-extractor controls. Right-click vents the area within 48 blocks,
 * lights the panel for 100 ticks and tells the player how much was
 * cleared.
 */
public class ExtractorPanelBlock extends HorizontalDirectionalBlock {

    public static final MapCodec<ExtractorPanelBlock> CODEC = simpleCodec(ExtractorPanelBlock::new);
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public ExtractorPanelBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH).setValue(POWERED, false));
    }

    @Override
    protected MapCodec<ExtractorPanelBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, POWERED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Faces opposite the player's horizontal look direction so the front points back at the
        // placer. A player looking north gets a panel facing south.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public InteractionResult useWithoutItem(BlockState s, Level level, BlockPos pos,
                                             Player player, BlockHitResult hit) {
        // Venting and messaging happen only on the server side.
        if (level instanceof ServerLevel server) {
            int cleared = switchOn(server, pos);
            // The cleared count is both the message argument and the switch for key and colour. A
            // count of 0 gives the idle key in gray, and any positive count gives the active key
            // in aqua.
            Compat.message(player, Component.translatable(
                    cleared > 0 ? "message.telnevio.extractors_on" : "message.telnevio.extractors_idle",
                    cleared).withStyle(cleared > 0 ? ChatFormatting.AQUA : ChatFormatting.GRAY), true);
        }
        return Compat.success(level.isClientSide());
    }

    /** Lights the panel for 100 ticks and vents the area within 48 blocks.
     *  Returns how much the venting cleared. */
    public static int switchOn(ServerLevel level, BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        // The check lets switchOn be called for any position. Where no panel stands, no block
        // state changes, but the area is still vented.
        if (s.getBlock() instanceof ExtractorPanelBlock) {
            // Flag 3 both notifies neighbours and sends the change to clients.
            level.setBlock(pos, s.setValue(POWERED, true), 3);
            level.scheduleTick(pos, s.getBlock(), 100);
        }
        // Venting runs whatever block was found, and its result is returned unchanged as the
        // cleared count.
        return Facility.vent(level, pos, 48);
    }

    @Override
    public void tick(BlockState s, ServerLevel level, BlockPos pos, RandomSource r) {
        // Only a powered panel is rewritten, so a tick reaching an already dark panel changes
        // nothing.
        if (s.getValue(POWERED)) {
            level.setBlock(pos, s.setValue(POWERED, false), 3);
        }
    }
}

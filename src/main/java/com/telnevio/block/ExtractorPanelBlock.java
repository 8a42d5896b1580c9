package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
import com.telnevio.compat.ItemInteractionResult;
import com.telnevio.system.Facility;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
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

    public static final MapCodec<ExtractorPanelBlock> CODEC = m_306223_(ExtractorPanelBlock::new);
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;

    public ExtractorPanelBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_()
                .m_61124_(f_54117_, Direction.NORTH).m_61124_(POWERED, false));
    }

    @Override
    protected MapCodec<ExtractorPanelBlock> m_304657_() { return CODEC; }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, POWERED);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        return m_49966_().m_61124_(f_54117_, ctx.m_8125_().m_122424_());
    }

    public InteractionResult useWithoutItem(BlockState s, Level level, BlockPos pos,
                                             Player player, BlockHitResult hit) {
        // Only the server vents and sends the message; the client just returns success.
        if (level instanceof ServerLevel server) {
            int cleared = switchOn(server, pos);
            // A count of zero picks the idle key. The count is passed as the argument in both
            // cases.
            Compat.message(player, Component.m_237110_(
                    cleared > 0 ? "message.telnevio.extractors_on" : "message.telnevio.extractors_idle",
                    cleared).m_130940_(cleared > 0 ? ChatFormatting.AQUA : ChatFormatting.GRAY), true);
        }
        return Compat.success(level.m_5776_());
    }

    /** Lights the panel for 100 ticks and vents the area within 48 blocks.
     *  Returns how much the venting cleared. */
    public static int switchOn(ServerLevel level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        // switchOn is public and static, so the position may no longer hold a panel. The light is
        // then skipped, but the venting still runs.
        if (s.m_60734_() instanceof ExtractorPanelBlock) {
            level.m_7731_(pos, s.m_61124_(POWERED, true), 3);
            // The tick 100 ticks later turns POWERED off again.
            level.m_186460_(pos, s.m_60734_(), 100);
        }
        // Venting runs on every call, whether or not the panel was lit, and its count is returned
        // unchanged.
        return Facility.vent(level, pos, 48);
    }

    @Override
    public void m_213897_(BlockState s, ServerLevel level, BlockPos pos, RandomSource r) {
        // Only an unlit state is written, so a tick that finds the panel already off changes
        // nothing.
        if (s.m_61143_(POWERED)) {
            level.m_7731_(pos, s.m_61124_(POWERED, false), 3);
        }
    }

    public InteractionResult m_6227_(BlockState scp_s, Level scp_l, BlockPos scp_p, Player scp_pl, InteractionHand scp_h, BlockHitResult scp_hit) { return ItemInteractionResult.legacyUse(null, this::useWithoutItem, scp_s, scp_l, scp_p, scp_pl, scp_h, scp_hit); }

}

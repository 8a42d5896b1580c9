package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
import com.telnevio.compat.ItemInteractionResult;
import com.telnevio.item.ToolkitItem;
import com.telnevio.network.FacilityPayload;
import com.telnevio.network.ModNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Fuse box. Using a toolkit on a broken box sends the player a wire payload;
 * on a working box it reports that the fuse is fine. Broken boxes spark and
 * smoke.
 */
public class FuseBoxBlock extends HorizontalDirectionalBlock {
    /**
     * Only broken boxes hand out the wire payload and give off particles; BROKEN starts false and
     * placement never sets it.
     */
    @SuppressWarnings("deprecation")
    public static final MapCodec<FuseBoxBlock> CODEC = m_306223_(FuseBoxBlock::new);
    public static final BooleanProperty BROKEN = BooleanProperty.m_61465_("broken");

    public FuseBoxBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_()
                .m_61124_(f_54117_, Direction.NORTH)
                .m_61124_(BROKEN, false));
    }

    @Override
    protected MapCodec<FuseBoxBlock> m_304657_() {
        return CODEC;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, BROKEN);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Faces the placer, as the reader does; BROKEN keeps its default of false.
        return m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    public ItemInteractionResult scp_useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Any other item falls through so the empty-hand handler can report the fuse state.
        if (!(stack.m_41720_() instanceof ToolkitItem)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!level.m_5776_()) {
            if (state.m_61143_(BROKEN)) {
                // A player that is not a ServerPlayer gets neither the payload nor a message.
                if (player instanceof ServerPlayer sp) {
                    // The seed XORs the packed position with the level time and keeps only the low
                    // 32 bits through the int cast, so the same box gets a different seed at a
                    // different time.
                    ModNetwork.sendTo(sp, new FacilityPayload("wire", pos,
                            (int) (pos.m_121878_() ^ level.m_46467_()), 0));
                }
            } else {
                Compat.message(player, Component.m_237115_("message.telnevio.fuse_ok").m_130940_(ChatFormatting.GREEN), true);
            }
        }
        // Success is reported whether or not the box is broken, so a toolkit use always counts as
        // handled.
        return ItemInteractionResult.sidedSuccess(level.m_5776_());
    }

    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (!level.m_5776_()) {
            Compat.message(player,
                    Component.m_237115_(state.m_61143_(BROKEN) ? "message.telnevio.fuse_broken"
                            : "message.telnevio.fuse_ok")
                            .m_130940_(state.m_61143_(BROKEN) ? ChatFormatting.RED : ChatFormatting.GREEN),
                    true);
        }
        return Compat.success(level.m_5776_());
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Working boxes stay quiet; broken ones emit only on a zero draw out of 3, which thins the
        // effect.
        if (!state.m_61143_(BROKEN) || random.m_188503_(3) != 0) return;
        Direction dir = state.m_61143_(f_54117_);
        // 0.55 along the facing puts the particle 0.05 outside the front face (centre 0.5 + 0.55 =
        // 1.05 for a box facing east), with up to 0.3 of jitter either way.
        double x = pos.m_123341_() + 0.5 + dir.m_122429_() * 0.55 + (random.m_188500_() - 0.5) * 0.6;
        double z = pos.m_123343_() + 0.5 + dir.m_122431_() * 0.55 + (random.m_188500_() - 0.5) * 0.6;
        level.m_7106_(ParticleTypes.f_175830_, x,
                pos.m_123342_() + 0.3 + random.m_188500_() * 0.5, z, 0.0, 0.05, 0.0);
        // Smoke near the top is rarer still: it needs a second zero draw out of 4 on top of the
        // first gate.
        if (random.m_188503_(4) == 0) {
            level.m_7106_(ParticleTypes.f_123762_, x, pos.m_123342_() + 0.8, z, 0.0, 0.02, 0.0);
        }
    }

    /**
     * Bridges the single use callback to the item and empty-hand handlers above.
     */
    @SuppressWarnings({"deprecation", "unused"})
    @Override
    public InteractionResult m_6227_(BlockState scp_s, Level scp_l, BlockPos scp_p, Player scp_pl, InteractionHand scp_h, BlockHitResult scp_hit) { return ItemInteractionResult.legacyUse(this::scp_useItemOn, this::useWithoutItem, scp_s, scp_l, scp_p, scp_pl, scp_h, scp_hit); }
}

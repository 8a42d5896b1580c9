package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
import com.telnevio.compat.ItemInteractionResult;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.phys.shapes.VoxelShape;

/** SCP-1609: right-click to sit at it and rest; hitting it hurts you. */
public class Scp1609Block extends HorizontalDirectionalBlock {

    public static final MapCodec<Scp1609Block> CODEC = m_306223_(Scp1609Block::new);
    // a single low box, 12 x 10 x 12 pixels
    private static final VoxelShape SHAPE = Block.m_49796_(2, 0, 2, 14, 10, 14);

    public Scp1609Block(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected MapCodec<Scp1609Block> m_304657_() {
        return CODEC;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    /**
     * Every facing uses the same shape; the footprint is square and centred, so rotation needs no
     * separate shapes.
     */
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level,
                              BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** Right-click: sit at it and rest. */
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                            Player player, BlockHitResult hit) {
        // Effect, message and sound are applied on the server only, while both sides return
        // through Compat.success.
        if (level instanceof ServerLevel) {
            rest(player);
            // The sound plays at the block's centre.
            level.m_6263_(null, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                    SoundEvents.f_12635_, SoundSource.BLOCKS, 0.8f, 0.8f);
        }
        return Compat.success(level.m_5776_());
    }

    @Override
    public void m_6256_(BlockState state, Level level, BlockPos pos, Player player) {
        // splinter is only called on the server side.
        if (level instanceof ServerLevel) splinter(player);
    }

    /** A short rest: gives a 5-second effect, unless the player still has it. */
    public static boolean rest(Player player) {
        // While the effect is still running, the player gets a notice instead and the effect is
        // neither stacked nor refreshed. The method then returns false.
        if (player.m_21023_(MobEffects.f_19605_)) {
            player.m_5661_(Component.m_237115_("message.telnevio.scp1609_rested")
                    .m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        // 100 ticks is 5 seconds; amplifier 1 is level II.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1));
        player.m_5661_(Component.m_237115_("message.telnevio.scp1609_sit")
                .m_130940_(ChatFormatting.GREEN), true);
        return true;
    }

    /** Hitting it: 6 damage plus two bad effects for 10 seconds. */
    public static void splinter(Player player) {
        // 6 damage is three hearts.
        Compat.hurt(player, player.m_269291_().m_269425_(), 6f);
        // 200 ticks is 10 seconds. Amplifier 2 is level III, and the next effect's 0 is level I.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 2));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 0));
        player.m_5661_(Component.m_237115_("message.telnevio.scp1609_hit")
                .m_130940_(ChatFormatting.DARK_RED), true);
        // Particles are sent only when the player's level is a ServerLevel: 4 of them at 70% of
        // the player's height, spread 0.2 on each axis, speed 0.1.
        if (player.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123798_,
                    player.m_20185_(), player.m_20227_(0.7), player.m_20189_(), 4, 0.2, 0.2, 0.2, 0.1);
        }
        // The sound plays at the player's feet, not at the block, under PLAYERS.
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12630_, SoundSource.PLAYERS, 1f, 0.6f);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.legacyUse(null, this::useWithoutItem, state, level, pos, player, hand, hit);
    }
}

package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * SCP-012: every few ticks it affects nearby survival players, pulling them
 * toward the block and hurting those that reach it.
 */
public class Scp012Block extends HorizontalDirectionalBlock {

    public static final MapCodec<Scp012Block> CODEC = m_306223_(Scp012Block::new);

    /** Horizontal distance within which players are lured (blocks). */
    public static final double LURE_RANGE = 10.0D;

    /**
     * 14 of 16 pixels tall, so the shape ends 2 pixels below the block top.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 14, 16);

    public Scp012Block(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected MapCodec<Scp012Block> m_304657_() {
        return CODEC;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Faces opposite the placer's horizontal direction.
        return m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Starts the 10-tick loop only when newly placed. A state change of this same block keeps
        // the existing schedule.
        if (!oldState.m_60713_(this)) {
            level.m_186460_(pos, this, 10);
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        compel(level, pos);
        // Always reschedules, so compel runs every 10 ticks for as long as the block stays.
        level.m_186460_(pos, this, 10);
    }

    /**
     * Compels every living, non-creative, non-spectator player within
     * {@link #LURE_RANGE}. Returns how many were affected.
     */
    public static int compel(Level level, BlockPos pos) {
        Vec3 centre = Vec3.m_82539_(pos);
        int bitten = 0;
        // The box spans 4 below to 5 above the centre and LURE_RANGE to each side. The horizontal
        // check below trims its corners.
        for (Player player : level.m_6443_(Player.class,
                new AABB(centre.f_82479_ - LURE_RANGE, centre.f_82480_ - 4, centre.f_82481_ - LURE_RANGE,
                        centre.f_82479_ + LURE_RANGE, centre.f_82480_ + 5, centre.f_82481_ + LURE_RANGE),
                p -> p.m_6084_() && !p.m_7500_() && !p.m_5833_())) {
            Vec3 toPlayer = centre.m_82546_(player.m_20182_());
            double horizontal = toPlayer.m_165924_();
            // Cuts the box's corners. For example, an offset of (8, 8) gives about 11.3, which is
            // more than 10, so it is skipped.
            if (horizontal > LURE_RANGE) {
                continue;
            }
            bitten++;
            // Lasts 120 ticks and is reapplied every 10-tick run, so it does not lapse while the
            // player stays in range.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 120, 0));
            // 1.6 blocks horizontal distance splits pulled players from hurt ones.
            if (horizontal > 1.6D) {
                // Still out of reach: pull the player horizontally toward the box.
                Vec3 pull = toPlayer.m_82542_(1, 0, 1).m_82541_().m_82490_(0.22D);
                // Adds 0.22 of horizontal speed toward the box on each call and leaves vertical
                // speed unchanged.
                player.m_20256_(player.m_20184_().m_82520_(pull.f_82479_, 0, pull.f_82481_));
                // Set after changing motion, alongside the velocity update.
                player.f_19864_ = true;
            } else {
                // At the box: the player is hurt.
                Compat.hurt(player, player.m_269291_().m_269425_(), 1.0F);
                // Applied for 60 ticks on each run in which the player is at the box.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 60, 0));
                player.m_5661_(Component.m_237115_("message.telnevio.scp012")
                        .m_130940_(ChatFormatting.DARK_RED), true);
                if (level instanceof ServerLevel server) {
                    server.m_8767_(ParticleTypes.f_123798_, player.m_20185_(), player.m_20227_(0.6D),
                            player.m_20189_(), 3, 0.2D, 0.2D, 0.2D, 0.1D);
                }
            }
        }
        // The sound needs at least one affected player and a game time that is a multiple of 40,
        // so it plays at most once every 40 ticks.
        if (bitten > 0 && level.m_46467_() % 40L == 0L) {
            level.m_6263_(null, centre.f_82479_, centre.f_82480_ + 1, centre.f_82481_, SoundEvents.f_144243_,
                    SoundSource.BLOCKS, 0.8F, 0.5F);
        }
        return bitten;
    }
}

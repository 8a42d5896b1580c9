package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
import com.telnevio.compat.ItemInteractionResult;
import com.telnevio.entity.Scp0192Entity;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * SCP-019: a lidded box that releases {@link Scp0192Entity} creatures while its
 * lid is open, never more than {@value #CAP} near one box. Players toggle the
 * lid; a closed box rumbles and may rarely open on its own.
 */
public class Scp019Block extends Block {

    public static final MapCodec<Scp019Block> CODEC = m_306223_(Scp019Block::new);

    /** Whether the lid is open. */
    public static final BooleanProperty OPEN = BooleanProperty.m_61465_("open");

    /**
     * 12x16x12 pixels, inset 2 pixels from each side.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(2, 0, 2, 14, 16, 14);

    /** Ticks between the box's scheduled ticks. */
    public static final int INTERVAL = 100;

    /** Most creatures near one box before it stops releasing more. */
    public static final int CAP = 5;

    /** Radius for counting a box's creatures. */
    public static final double CAP_RADIUS = 16.0D;

    public Scp019Block(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(OPEN, false));
    }

    @Override
    protected MapCodec<Scp019Block> m_304657_() {
        return CODEC;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(OPEN);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Starts the loop only when newly placed, not on a state change of this same block.
        if (!oldState.m_60713_(this)) {
            level.m_186460_(pos, this, INTERVAL);
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Open: one tick in three tries a release. With INTERVAL 100 that is one attempt per 300
        // ticks on average, still subject to CAP.
        if (state.m_61143_(OPEN)) {
            // Open: now and then another creature comes out.
            if (random.m_188503_(3) == 0) {
                release(level, pos);
            }
        } else if (random.m_188503_(5) == 0) {
            // Closed: a rumble, and rarely the lid opens by itself.
            level.m_5594_(null, pos, ModSounds.SCP019_RUMBLE.get(), SoundSource.BLOCKS,
                    0.8F, 0.8F + random.m_188501_() * 0.3F);
            if (random.m_188503_(30) == 0) {
                setOpen(level, pos, true);
            }
        }
        // Reschedules after either branch, so the loop never stops while the block stays.
        level.m_186460_(pos, this, INTERVAL);
    }

    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (level instanceof ServerLevel) {
            // Toggles from the clicked state. setOpen re-reads the level and skips the change if
            // it already matches.
            boolean open = !state.m_61143_(OPEN);
            setOpen(level, pos, open);
            Compat.message(player, Component.m_237115_(open
                            ? "message.telnevio.scp019_open" : "message.telnevio.scp019_sealed")
                    .m_130940_(open ? ChatFormatting.RED : ChatFormatting.GRAY), true);
        }
        return Compat.success(level.m_5776_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.legacyUse(null, this::useWithoutItem, state, level, pos, player, hand, hit);
    }

    /** Sets the lid and plays the lid sound if it changed. */
    public static void setOpen(Level level, BlockPos pos, boolean open) {
        BlockState state = level.m_8055_(pos);
        // Does nothing if the block is gone or the lid is already in the requested state, so no
        // repeated sound.
        if (!(state.m_60734_() instanceof Scp019Block) || state.m_61143_(OPEN) == open) {
            return;
        }
        // Flag 3 notifies neighbours and sends the change to clients.
        level.m_7731_(pos, state.m_61124_(OPEN, open), 3);
        level.m_5594_(null, pos, ModSounds.SCP019_LID.get(), SoundSource.BLOCKS,
                1.0F, open ? 0.8F : 1.1F);
    }

    /** How many living SCP-019-2 are within {@link #CAP_RADIUS} of this box. */
    public static int brood(Level level, BlockPos pos) {
        // The box is the block's cube grown by 16 on every side, 33 blocks wide. It counts any
        // such creature, so boxes close together share the cap.
        return level.m_6443_(Scp0192Entity.class,
                new AABB(pos).m_82400_(CAP_RADIUS), LivingEntity::m_6084_).size();
    }

    /**
     * Releases a new creature from an open box below the cap. Returns the
     * spawned creature, or null if nothing was released.
     */
    public static Scp0192Entity release(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Counted before spawning: 4 nearby allows a fifth, and 5 stops release.
        if (!(state.m_60734_() instanceof Scp019Block) || !state.m_61143_(OPEN)
                || brood(level, pos) >= CAP) {
            return null;
        }
        Scp0192Entity clone = Compat.create(ModEntities.SCP019_2.get(), level);
        // If creation fails, nothing else happens and no sound or particles play.
        if (clone == null) {
            return null;
        }
        RandomSource random = level.m_213780_();
        // Placed at the centre of the top face, facing a random yaw from 0 to 360.
        Compat.moveTo(clone, pos.m_123341_() + 0.5D, pos.m_123342_() + 1.0D, pos.m_123343_() + 0.5D,
                random.m_188501_() * 360.0F, 0.0F);
        // Mutated before being added, so it enters the level already changed.
        clone.mutate(random);
        level.m_7967_(clone);
        level.m_5594_(null, pos, ModSounds.SCP019_RELEASE.get(), SoundSource.BLOCKS,
                1.0F, 0.8F + random.m_188501_() * 0.4F);
        level.m_8767_(ParticleTypes.f_123765_, pos.m_123341_() + 0.5D, pos.m_123342_() + 1.0D, pos.m_123343_() + 0.5D,
                12, 0.2D, 0.2D, 0.2D, 0.05D);
        return clone;
    }
}

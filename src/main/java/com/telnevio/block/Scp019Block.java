package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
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

    public static final MapCodec<Scp019Block> CODEC = simpleCodec(Scp019Block::new);

    /** Whether the lid is open. */
    public static final BooleanProperty OPEN = BooleanProperty.create("open");

    /**
     * 12x16x12 pixels, inset 2 pixels from each side.
     */
    private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 16, 14);

    /** Ticks between the box's scheduled ticks. */
    public static final int INTERVAL = 100;

    /** Most creatures near one box before it stops releasing more. */
    public static final int CAP = 5;

    /** Radius for counting a box's creatures. */
    public static final double CAP_RADIUS = 16.0D;

    public Scp019Block(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(OPEN, false));
    }

    @Override
    protected MapCodec<Scp019Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(OPEN);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Starts the loop only when newly placed, not on a state change of this same block.
        if (!oldState.is(this)) {
            level.scheduleTick(pos, this, INTERVAL);
        }
    }

    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Open: one tick in three tries a release. With INTERVAL 100 that is one attempt per 300
        // ticks on average, still subject to CAP.
        if (state.getValue(OPEN)) {
            // Open: now and then another creature comes out.
            if (random.nextInt(3) == 0) {
                release(level, pos);
            }
        } else if (random.nextInt(5) == 0) {
            // Closed: a rumble, and rarely the lid opens by itself.
            level.playSound(null, pos, ModSounds.SCP019_RUMBLE.get(), SoundSource.BLOCKS,
                    0.8F, 0.8F + random.nextFloat() * 0.3F);
            if (random.nextInt(30) == 0) {
                setOpen(level, pos, true);
            }
        }
        // Reschedules after either branch, so the loop never stops while the block stays.
        level.scheduleTick(pos, this, INTERVAL);
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (level instanceof ServerLevel) {
            // Toggles from the clicked state. setOpen re-reads the level and skips the change if
            // it already matches.
            boolean open = !state.getValue(OPEN);
            setOpen(level, pos, open);
            Compat.message(player, Component.translatable(open
                            ? "message.telnevio.scp019_open" : "message.telnevio.scp019_sealed")
                    .withStyle(open ? ChatFormatting.RED : ChatFormatting.GRAY), true);
        }
        return Compat.success(level.isClientSide());
    }


    /** Sets the lid and plays the lid sound if it changed. */
    public static void setOpen(Level level, BlockPos pos, boolean open) {
        BlockState state = level.getBlockState(pos);
        // Does nothing if the block is gone or the lid is already in the requested state, so no
        // repeated sound.
        if (!(state.getBlock() instanceof Scp019Block) || state.getValue(OPEN) == open) {
            return;
        }
        // Flag 3 notifies neighbours and sends the change to clients.
        level.setBlock(pos, state.setValue(OPEN, open), 3);
        level.playSound(null, pos, ModSounds.SCP019_LID.get(), SoundSource.BLOCKS,
                1.0F, open ? 0.8F : 1.1F);
    }

    /** How many living SCP-019-2 are within {@link #CAP_RADIUS} of this box. */
    public static int brood(Level level, BlockPos pos) {
        // The box is the block's cube grown by 16 on every side, 33 blocks wide. It counts any
        // such creature, so boxes close together share the cap.
        return level.getEntitiesOfClass(Scp0192Entity.class,
                new AABB(pos).inflate(CAP_RADIUS), LivingEntity::isAlive).size();
    }

    /**
     * Releases a new creature from an open box below the cap. Returns the
     * spawned creature, or null if nothing was released.
     */
    public static Scp0192Entity release(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Counted before spawning: 4 nearby allows a fifth, and 5 stops release.
        if (!(state.getBlock() instanceof Scp019Block) || !state.getValue(OPEN)
                || brood(level, pos) >= CAP) {
            return null;
        }
        Scp0192Entity clone = Compat.create(ModEntities.SCP019_2.get(), level);
        // If creation fails, nothing else happens and no sound or particles play.
        if (clone == null) {
            return null;
        }
        RandomSource random = level.getRandom();
        // Placed at the centre of the top face, facing a random yaw from 0 to 360.
        Compat.moveTo(clone, pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D,
                random.nextFloat() * 360.0F, 0.0F);
        // Mutated before being added, so it enters the level already changed.
        clone.mutate(random);
        level.addFreshEntity(clone);
        level.playSound(null, pos, ModSounds.SCP019_RELEASE.get(), SoundSource.BLOCKS,
                1.0F, 0.8F + random.nextFloat() * 0.4F);
        level.sendParticles(ParticleTypes.SQUID_INK, pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D,
                12, 0.2D, 0.2D, 0.2D, 0.05D);
        return clone;
    }
}

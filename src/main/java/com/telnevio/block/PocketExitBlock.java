/*
 * When a non-spectator server player is inside the block, it passes that player and the block's
 * EXIT value to PocketDimension.useExit. On the client it gives off constant smoke and occasional
 * ink particles. EXIT is a block-state property, so each placed exit block stores its own exit
 * number, defaulting to 0.
 */
package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.system.PocketDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Pocket dimension exit: a non-spectator player stepping into it leaves through the exit given by {@link #EXIT}. */
public class PocketExitBlock extends Block {

    public static final MapCodec<PocketExitBlock> CODEC = simpleCodec(PocketExitBlock::new);
    /**
     * Holds six values, 0 to 5 inclusive, and entityInside passes the stored value to useExit
     * unchanged.
     */
    public static final IntegerProperty EXIT = IntegerProperty.create("exit", 0, 5);

    public PocketExitBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(EXIT, 0));
    }

    @Override
    protected MapCodec<PocketExitBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(EXIT);
    }

    @Override
    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                             InsideBlockEffectApplier effectApplier, boolean intersects) {
        // Skipping the client and accepting only ServerPlayer instances means mobs, items and
        // spectators pass through without effect.
        if (!level.isClientSide() && entity instanceof ServerPlayer player && !player.isSpectator()) {
            PocketDimension.useExit(player, state.getValue(EXIT));
        }
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Two large smoke particles per animation tick, each at a random point inside the block
        // cube, drifting slowly downward at 0.02 per tick.
        for (int i = 0; i < 2; i++) {
            level.addParticle(ParticleTypes.LARGE_SMOKE,
                    pos.getX() + random.nextDouble(), pos.getY() + random.nextDouble(),
                    pos.getZ() + random.nextDouble(), 0.0D, -0.02D, 0.0D);
        }
        // nextInt(3) == 0 gives a one-in-three chance per animation tick of adding a motionless
        // ink particle.
        if (random.nextInt(3) == 0) {
            level.addParticle(ParticleTypes.SQUID_INK,
                    pos.getX() + random.nextDouble(), pos.getY() + random.nextDouble(),
                    pos.getZ() + random.nextDouble(), 0.0D, 0.0D, 0.0D);
        }
    }
}

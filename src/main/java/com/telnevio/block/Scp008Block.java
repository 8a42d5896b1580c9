/*
 * Tracks a containment block through a BREACHED flag. While intact, each random tick during an
 * active breach has a one-in-four chance of calling rupture, which sets the flag and calls
 * Facility.leakGas. While breached, every random tick calls leakGas again, and the client shows
 * rising green dust. Using the block with an empty hand clears the flag only for a player for whom
 * Facility.breathesFiltered is true; anyone else just gets a status message.
 */
package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
import com.telnevio.system.BreachManager;
import com.telnevio.system.Facility;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * SCP-008 containment: may rupture during an active breach and then leaks gas
 * until a player with filtered breathing seals it again.
 */
public class Scp008Block extends Block {

    public static final MapCodec<Scp008Block> CODEC = simpleCodec(Scp008Block::new);
    public static final BooleanProperty BREACHED = BooleanProperty.create("breached");

    public Scp008Block(BlockBehaviour.Properties properties) {
        super(properties);
        // Blocks start intact, so a rupture is needed before any gas leaks.
        registerDefaultState(stateDefinition.any().setValue(BREACHED, false));
    }

    @Override
    protected MapCodec<Scp008Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BREACHED);
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // The client returns before reading the state, so the seal and the messages happen only on
        // the server, while both sides still return a success result.
        if (!(level instanceof ServerLevel)) {
            return Compat.success(level.isClientSide());
        }
        // Both conditions are required: a player with filtered breathing who uses an intact block
        // gets the intact message, and a breached block stays breached for anyone else.
        if (state.getValue(BREACHED) && Facility.breathesFiltered(player)) {
            level.setBlock(pos, state.setValue(BREACHED, false), 3);
            Compat.message(player, Component.translatable("message.telnevio.scp008.sealed")
                    .withStyle(ChatFormatting.GREEN), true);
        } else {
            // The key and the colour both follow BREACHED: the leaking message in red, or the
            // intact message in gray.
            Compat.message(player, Component.translatable(state.getValue(BREACHED)
                            ? "message.telnevio.scp008.leaking" : "message.telnevio.scp008.intact")
                    .withStyle(state.getValue(BREACHED) ? ChatFormatting.RED : ChatFormatting.GRAY), true);
        }
        return Compat.success(level.isClientSide());
    }

    @Override
    public boolean isRandomlyTicking(BlockState state) {
        // Random ticks run in both states because randomTick itself chooses between leaking and
        // possibly rupturing.
        return true;
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.getValue(BREACHED)) {
            Facility.leakGas(level, pos, Facility.GAS_RADIUS);
        } else if (BreachManager.isBreachActive(level) && random.nextInt(4) == 0) {
            rupture(level, pos);
        }
    }

    /** Breaks the containment open and starts the gas leak; returns the leak's result. */
    public static boolean rupture(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // The state is read again from the level, so callers need only a position, and a spot
        // without this block or already breached returns false without leaking.
        if (!(state.getBlock() instanceof Scp008Block) || state.getValue(BREACHED)) {
            return false;
        }
        // Flag 3 notifies neighbours and clients. The flag is set before leakGas, so a false
        // return can mean either an early rejection or a failed leak after the block was already
        // marked breached.
        level.setBlock(pos, state.setValue(BREACHED, true), 3);
        return Facility.leakGas(level, pos, Facility.GAS_RADIUS);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (state.getValue(BREACHED)) {
            for (int i = 0; i < 3; i++) {
                // Three dust particles per animation tick, each starting between 1 and 1.5 blocks
                // above the block's base and rising at 0.03 per tick.
                level.addParticle(Compat.dust(0.45F, 0.8F, 0.2F, 2.0F),
                        pos.getX() + random.nextDouble(), pos.getY() + 1.0D + random.nextDouble() * 0.5D,
                        pos.getZ() + random.nextDouble(), 0.0D, 0.03D, 0.0D);
            }
        }
    }
}

package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
import com.telnevio.compat.ItemInteractionResult;
import com.telnevio.system.BreachManager;
import com.telnevio.system.Facility;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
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

    public static final MapCodec<Scp008Block> CODEC = m_306223_(Scp008Block::new);
    /**
     * Only rupture sets this to true. Only a player with filtered breathing clears it.
     */
    public static final BooleanProperty BREACHED = BooleanProperty.m_61465_("breached");

    public Scp008Block(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(BREACHED, false));
    }

    @Override
    protected MapCodec<Scp008Block> m_304657_() {
        return CODEC;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BREACHED);
    }

    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // The client returns the same result without changing state or sending messages.
        if (!(level instanceof ServerLevel)) {
            return Compat.success(level.m_5776_());
        }
        // Sealing needs both a breached state and filtered breathing. Every other case only tells
        // the player the current state, in red if leaking and grey if intact.
        if (state.m_61143_(BREACHED) && Facility.breathesFiltered(player)) {
            level.m_7731_(pos, state.m_61124_(BREACHED, false), 3);
            Compat.message(player, Component.m_237115_("message.telnevio.scp008.sealed")
                    .m_130940_(ChatFormatting.GREEN), true);
        } else {
            Compat.message(player, Component.m_237115_(state.m_61143_(BREACHED)
                            ? "message.telnevio.scp008.leaking" : "message.telnevio.scp008.intact")
                    .m_130940_(state.m_61143_(BREACHED) ? ChatFormatting.RED : ChatFormatting.GRAY), true);
        }
        return Compat.success(level.m_5776_());
    }

    @Override
    public boolean m_6724_(BlockState state) {
        // Random-ticks in both states, so an intact container can rupture and a breached one keeps
        // leaking.
        return true;
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.m_61143_(BREACHED)) {
            // While breached, every random tick leaks again, with the same 12 used by rupture.
            Facility.leakGas(level, pos, 12);
        } else if (BreachManager.isBreachActive(level) && random.m_188503_(4) == 0) {
            rupture(level, pos);
        }
    }

    /** Breaks the containment open and starts the gas leak; returns the leak's result. */
    public static boolean rupture(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Returns false without leaking if the block is gone or already breached, so repeated
        // calls do not start a second leak.
        if (!(state.m_60734_() instanceof Scp008Block) || state.m_61143_(BREACHED)) {
            return false;
        }
        // The state is set before the leak, so the container stays breached even if leakGas
        // returns false.
        level.m_7731_(pos, state.m_61124_(BREACHED, true), 3);
        return Facility.leakGas(level, pos, 12);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (state.m_61143_(BREACHED)) {
            for (int i = 0; i < 3; i++) {
                // Green dust rising slowly from above the top face, with y between +1.0 and +1.5.
                level.m_7106_(Compat.dust(0.45F, 0.8F, 0.2F, 2.0F),
                        pos.m_123341_() + random.m_188500_(), pos.m_123342_() + 1.0D + random.m_188500_() * 0.5D,
                        pos.m_123343_() + random.m_188500_(), 0.0D, 0.03D, 0.0D);
            }
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.legacyUse(null, this::useWithoutItem, state, level, pos, player, hand, hit);
    }
}

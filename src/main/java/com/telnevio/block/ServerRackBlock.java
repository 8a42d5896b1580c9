package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class ServerRackBlock extends HorizontalDirectionalBlock {

    public static final MapCodec<ServerRackBlock> CODEC = m_306223_(ServerRackBlock::new);

    public ServerRackBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected MapCodec<ServerRackBlock> m_304657_() {
        return CODEC;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The default state only adds facing, the opposite of the placer's horizontal direction.
        return m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    /** Occasional faint electrical buzz. */
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Roughly one call in 80 plays the buzz, so the sound stays rare.
        if (random.m_188503_(80) == 0) {
            // Quiet at volume 0.2, with the pitch varied between 0.5 and 0.7 so repeats sound
            // different.
            level.m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                ModSounds.LIGHT_BUZZ.get(), SoundSource.BLOCKS, 0.2F, 0.5F + random.m_188501_() * 0.2F, false);
        }
    }

}

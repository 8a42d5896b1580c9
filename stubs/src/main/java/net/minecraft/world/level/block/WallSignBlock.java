// Stand-in for Minecraft's WallSignBlock: keeps a wall sign's FACING as block state and makes its SignBlockEntity.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class WallSignBlock extends HorizontalDirectionalBlock implements EntityBlock {
    private static final MapCodec<WallSignBlock> CODEC = simpleCodec(WallSignBlock::new);

    /**
     * Takes properties only; Minecraft's WallSignBlock constructor also takes a WoodType.
     */
    public WallSignBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<WallSignBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only FACING is added; Minecraft's wall sign also has WATERLOGGED.
        builder.add(FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SignBlockEntity(pos, state);
    }
}

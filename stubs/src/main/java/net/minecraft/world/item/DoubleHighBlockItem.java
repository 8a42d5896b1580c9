// Stand-in for Minecraft's DoubleHighBlockItem: a block item for two-block-tall blocks, which clears the spot above before placing.
package net.minecraft.world.item;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class DoubleHighBlockItem extends BlockItem {
    public DoubleHighBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        context.getLevel().setBlock(context.getClickedPos().above(), Blocks.AIR.defaultBlockState(),
                Block.UPDATE_ALL | Block.UPDATE_KNOWN_SHAPE);
        return super.placeBlock(context, state);
    }
}

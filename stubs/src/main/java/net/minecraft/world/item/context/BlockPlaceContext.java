// Stand-in for Minecraft's BlockPlaceContext: a use-on context whose clicked position is where the block goes, if it can go there.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        super(level, player, hand, itemStack, hitResult);
    }

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    public boolean canPlace() {
        return this.getLevel().getBlockState(this.getClickedPos()).canBeReplaced(this);
    }

    /**
     * The answer is worked out again on each call, not once when the context is made as in
     * Minecraft, so placing a block at the clicked spot can shift it.
     */
    @Override
    public BlockPos getClickedPos() {
        BlockPos clicked = super.getClickedPos();
        return this.getLevel().getBlockState(clicked).canBeReplaced(this) ? clicked : clicked.relative(this.getClickedFace());
    }
}

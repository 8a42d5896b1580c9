// Stand-in for Minecraft's LootContextParams: the keys of the loot parameters the program and the loot tables read.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.util.context.ContextKey;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LootContextParams {
    public static final ContextKey<BlockState> BLOCK_STATE = new ContextKey<>();
    public static final ContextKey<BlockEntity> BLOCK_ENTITY = new ContextKey<>();
}

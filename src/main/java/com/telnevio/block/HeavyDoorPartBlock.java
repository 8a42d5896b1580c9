/*
 * A non-master cell of the 3x3 heavy door, with no block entity of its own. Apart from its codec,
 * its only override is the pick-block item: any part yields the door item.
 */
package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Body part of the 3x3 heavy door.
 */
public class HeavyDoorPartBlock extends AbstractHeavyDoorBlock {
    /**
     * simpleCodec builds the codec from the constructor that takes only Properties.
     */
    @SuppressWarnings("deprecation")
    public static final MapCodec<HeavyDoorPartBlock> CODEC = simpleCodec(HeavyDoorPartBlock::new);

    public HeavyDoorPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<HeavyDoorPartBlock> codec() {
        return CODEC;
    }

    /**
     * includeData is ignored, and the result is always a plain single door item.
     */
    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        // Middle-clicking any part picks the door.
        return new ItemStack(ModItems.HEAVY_DOOR.get());
    }
}

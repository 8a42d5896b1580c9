/*
 * Declares a plain transparent block with no behaviour beyond TransparentBlock; codec() hands back
 * the shared CODEC constant.
 */
package com.telnevio.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Telekill Glass, a transparent block. */
public class TelekillGlassBlock extends TransparentBlock {
    public static final MapCodec<TelekillGlassBlock> CODEC = MapCodec.unit(() -> null);
    public TelekillGlassBlock(BlockBehaviour.Properties props) { super(props); }

    @Override
    public MapCodec<TelekillGlassBlock> codec() {
        return CODEC;
    }
}

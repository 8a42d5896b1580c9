package com.telnevio.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws a block state's model from a block entity renderer.
 */
public final class BlockDrawing {

    private BlockDrawing() {
    }

    /**
     * Render {@code state} at the current pose with the block render dispatcher's
     * own model for that state.
     */
    public static void drawBlock(BlockState state, PoseStack pose, MultiBufferSource buffers,
                                 int light, int overlay) {
        // Nothing is translated here, so the caller's pose must already sit at the block's origin.
        // Light and overlay are passed through unchanged.
        Minecraft.m_91087_().m_91289_().m_110912_(state, pose, buffers, light, overlay);
    }
}

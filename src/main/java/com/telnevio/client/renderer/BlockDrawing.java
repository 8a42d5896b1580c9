package com.telnevio.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws a block state's model from a block entity renderer.
 */
public final class BlockDrawing {

    private BlockDrawing() {
    }

    /**
     * Render {@code state} at the current pose with the block model resolved for that state,
     * queued on the deferred buffers and submitted with the renderer's other geometry.
     */
    public static void drawBlock(BlockState state, PoseStack pose, MultiBufferSource buffers,
                                 int light, int overlay) {
        // Nothing is translated here, so the caller's pose must already sit at the block's origin.
        // Light and overlay are passed through unchanged. Only deferred buffers can queue a block
        // model; any other source draws nothing.
        if (buffers instanceof DeferredBuffers deferred) deferred.block(state, pose, light, overlay);
    }
}

package com.telnevio.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * A source of vertex consumers, one per render type.
 */
public interface MultiBufferSource {
    /**
     * Vertices written to the returned consumer go into that type's layer.
     */
    com.mojang.blaze3d.vertex.VertexConsumer getBuffer(RenderType type);
}

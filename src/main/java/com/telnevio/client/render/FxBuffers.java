package com.telnevio.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.telnevio.client.renderer.DeferredBuffers;
import com.telnevio.client.renderer.MultiBufferSource;

import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * A MultiBufferSource handed to the effect renderers. Drawing through it is two steps that have to happen in order: each getBuffer(type) records the vertices into that layer, and finish(pose) then submits the recorded layers as deferred geometry.
 */
public final class FxBuffers implements MultiBufferSource {
    /** Where finish() submits the recorded geometry; nothing is submitted while it is unset. */
    public static DeferredBuffers.Sink sink;

    private final DeferredBuffers recorded = new DeferredBuffers();

    /**
     * Each call starts a fresh, empty recording, so nothing drawn for an earlier frame carries
     * over.
     */
    public static FxBuffers begin() {
        return new FxBuffers();
    }

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        // Asking again for the same type returns the same recorder, so one layer can be drawn into
        // in several passes.
        return recorded.getBuffer(type);
    }

    public void endBatch(RenderType type) {
        // Nothing to flush here; finish() submits everything that was recorded.
    }

    public void finish(PoseStack pose) {
        // With no sink set, the recorded vertices are neither submitted nor cleared.
        if (sink != null) {
            recorded.submit(pose, sink);
        }
    }
}

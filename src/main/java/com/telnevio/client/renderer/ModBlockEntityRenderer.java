package com.telnevio.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A block entity renderer written as a single draw method.
 *
 * The render state just carries the block entity and the partial tick; the draw method records into deferred buffers, which are then submitted to the collector.
 */
public abstract class ModBlockEntityRenderer<T extends BlockEntity>
    implements BlockEntityRenderer<T, ModBlockEntityRenderer.State<T>> {

    /**
     * The state holds the live block entity, so render reads its values at submit time rather than
     * a snapshot.
     */
    public static class State<T> extends BlockEntityRenderState {
        public T blockEntity;
        public float partialTick;
    }

    @Override
    public State<T> createRenderState() {
        return new State<>();
    }

    @Override
    public void extractRenderState(T blockEntity, State<T> state, float partialTick, Vec3 cameraPos,
        @Nullable ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        // The super call fills the shared fields, including lightCoords, which submit passes on as
        // the light.
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPos, breakProgress);
        state.blockEntity = blockEntity;
        state.partialTick = partialTick;
    }

    @Override
    public void submit(State<T> state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
        CameraRenderState cameraState) {
        // Skipped when extraction never set a block entity.
        if (state.blockEntity != null) {
            // Fresh buffers per block entity, so no recording is shared between them.
            DeferredBuffers buffers = new DeferredBuffers();
            // The overlay passed to render is always NO_OVERLAY.
            render(state.blockEntity, state.partialTick, poseStack, buffers, state.lightCoords, OverlayTexture.NO_OVERLAY);
            // Submitted under the same stack render used, so render has to leave it balanced.
            buffers.submit(poseStack, submitNodeCollector);
        }
    }

    /** Draws the block entity. The light is the one extracted into the render state. */
    public abstract void render(T blockEntity, float partialTick, PoseStack poseStack,
        MultiBufferSource bufferSource, int light, int overlay);
}

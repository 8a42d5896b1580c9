package com.telnevio.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/**
 * An entity renderer written as a single draw method.
 *
 * The render state just carries the entity and the partial tick; the draw method records into deferred buffers, which are then submitted to the collector.
 */
public abstract class ModEntityRenderer<E extends Entity> extends EntityRenderer<E, ModEntityRenderer.State<E>> {

    protected ModEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /** Draws the entity at the given partial tick. The light is the one extracted into the render state. */
    protected abstract void drawEntity(E entity, float partialTick, PoseStack poseStack,
        MultiBufferSource bufferSource, int light);

    /** How far past its bounding box the entity's culling box reaches, in blocks. Zero by default. */
    protected double cullingMargin() {
        // A margin of 2 grows the box by 2 blocks on every side, 4 in each dimension.
        return 0;
    }

    /**
     * The state holds the live entity, so drawing reads its values at submit time rather than a
     * snapshot.
     */
    public static class State<E> extends EntityRenderState {
        public E entity;
        public float partialTick;
    }

    @Override
    public State<E> createRenderState() {
        return new State<>();
    }

    @Override
    public void extractRenderState(E entity, State<E> state, float partialTick) {
        // The super call fills lightCoords and the other shared fields first.
        super.extractRenderState(entity, state, partialTick);
        state.entity = entity;
        state.partialTick = partialTick;
    }

    @Override
    protected AABB getBoundingBoxForCulling(E entity, float partialTick) {
        // The box grows equally on every side by the margin.
        return super.getBoundingBoxForCulling(entity, partialTick).inflate(cullingMargin());
    }

    @Override
    public void submit(State<E> state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
        CameraRenderState cameraState) {
        // Without an entity the model is skipped, but vanilla's extras below are still submitted.
        if (state.entity != null) {
            DeferredBuffers buffers = new DeferredBuffers();
            // No overlay is passed; subclasses choose their own.
            drawEntity(state.entity, state.partialTick, poseStack, buffers, state.lightCoords);
            buffers.submit(poseStack, submitNodeCollector);
        }
        // Vanilla's own extras on top of the model.
        super.submit(state, poseStack, submitNodeCollector, cameraState);
    }
}

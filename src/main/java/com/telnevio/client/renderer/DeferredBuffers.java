package com.telnevio.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A MultiBufferSource whose output is re-emitted as deferred geometry.
 *
 * Each RenderType is recorded separately and submitted as its own custom geometry, in the order the types were first asked for.
 *
 * The recording stores vertices rather than quads, and replays only the attributes that were actually set on each vertex.
 */
public final class DeferredBuffers implements MultiBufferSource {
    /**
     * Insertion order is kept, so layers are submitted in the order their types were first asked
     * for.
     */
    private final Map<RenderType, Recorder> recorders = new LinkedHashMap<>();

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        // One recorder per type: later calls for a type keep adding to the same vertex list.
        return recorders.computeIfAbsent(type, t -> new Recorder());
    }

    /**
     * Submits every recording to the collector, then the queued blocks, and clears both.
     */
    public void submit(PoseStack pose, SubmitNodeCollector collector) {
        // The collector has to be an OrderedSubmitNodeCollector or this cast throws. Recorded
        // layers are submitted before any queued block.
        submit(pose, (Sink) ((OrderedSubmitNodeCollector) collector)::submitCustomGeometry);
        for (java.util.function.Consumer<SubmitNodeCollector> block : blocks) {
            block.accept(collector);
        }
        // Cleared so a second submit does not send the same blocks again.
        blocks.clear();
    }

    /**
     * Submits every non-empty recording to the sink under {@code pose}, then forgets the recordings.
     */
    public void submit(PoseStack pose, Sink collector) {
        for (Map.Entry<RenderType, Recorder> entry : recorders.entrySet()) {
            Recorder recorder = entry.getValue();
            // A type that was asked for but never drawn into submits nothing.
            if (recorder.count > 0) {
                // The recorder itself is captured, so its vertices are replayed when the collector
                // runs the renderer. The renderer's own matrices argument is not used.
                collector.submitCustomGeometry(pose, entry.getKey(), (matrices, consumer) -> recorder.replay(consumer));
            }
        }
        // Clearing only drops the map entries; recorders already handed to the sink still hold
        // their vertices, and later getBuffer calls start new ones.
        recorders.clear();
    }

    @FunctionalInterface
    public interface Sink {
        void submitCustomGeometry(PoseStack pose, RenderType type, SubmitNodeCollector.CustomGeometryRenderer renderer);
    }

    /**
     * Queues an ordinary block model to be submitted with the collector later. The model is resolved now; the resolver is created on first use.
     */
    public void block(BlockState state, PoseStack poseStack, int light, int overlay) {
        // The resolver is static, so one is shared by every instance once the first block is
        // queued.
        if (resolver == null) {
            resolver = new BlockModelResolver(Minecraft.getInstance().getModelManager());
        }
        BlockModelRenderState model = new BlockModelRenderState();
        // The model is resolved from the state as it is now, not when the queue is submitted.
        resolver.update(model, state, BlockDisplayContext.create());

        // The current transform is copied, since the caller's stack will have moved on by the time the queued block is submitted; it is replayed on a fresh stack.
        PoseStack.Pose at = poseStack.last().copy();
        blocks.add(collector -> {
            PoseStack stack = new PoseStack();
            stack.last().set(at);
            model.submit(stack, collector, light, overlay, 0);
        });
    }

    private final List<java.util.function.Consumer<SubmitNodeCollector>> blocks = new ArrayList<>();
    private static BlockModelResolver resolver;

    /**
     * Vertex attributes are kept in parallel arrays indexed by vertex: three floats each for
     * position and normal, two for uv, one packed int for the rest. The initial capacity is 64
     * vertices.
     */
    private static final class Recorder implements VertexConsumer {
        private int count;
        private float[] position = new float[192];
        private float[] uv = new float[128];
        private float[] normal = new float[192];
        private int[] color = new int[64];
        private int[] uv1 = new int[64];
        private int[] uv2 = new int[64];
        private int[] flags = new int[64];

        private static final int COLOR = 1;
        private static final int UV = 2;
        private static final int UV1 = 4;
        private static final int UV2 = 8;
        private static final int NORMAL = 16;

        /**
         * Every setter writes to the most recently added vertex; a setter called before any
         * addVertex indexes -1 and throws.
         */
        private int last() {
            return count - 1;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // Capacity is flags.length and doubles when full: at 64 vertices everything grows to
            // 128, and position to 384 floats.
            if (count == flags.length) {
                int size = count * 2;
                position = Arrays.copyOf(position, size * 3);
                uv = Arrays.copyOf(uv, size * 2);
                normal = Arrays.copyOf(normal, size * 3);
                color = Arrays.copyOf(color, size);
                uv1 = Arrays.copyOf(uv1, size);
                uv2 = Arrays.copyOf(uv2, size);
                flags = Arrays.copyOf(flags, size);
            }
            int i = count++;
            position[i * 3] = x;
            position[i * 3 + 1] = y;
            position[i * 3 + 2] = z;
            // A new vertex starts with no attributes marked; replay emits only those set after it.
            flags[i] = 0;
            return this;
        }

        @Override public VertexConsumer setColor(int r, int g, int b, int a) {
            // Packed as ARGB: r=255, g=128, b=0, a=255 becomes 0xFFFF8000.
            int i = last(); color[i] = (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF); flags[i] |= COLOR; return this;
        }

        public VertexConsumer setColor(int argb) {
            int i = last(); color[i] = argb; flags[i] |= COLOR; return this;
        }

        @Override public VertexConsumer setUv(float u, float v) {
            int i = last(); uv[i * 2] = u; uv[i * 2 + 1] = v; flags[i] |= UV; return this;
        }

        @Override public VertexConsumer setUv1(int u, int v) {
            // u goes in the low 16 bits and v in the high 16: setUv1(10, 240) stores 0x00F0000A.
            int i = last(); uv1[i] = (u & 0xFFFF) | v << 16; flags[i] |= UV1; return this;
        }

        @Override public VertexConsumer setUv2(int u, int v) {
            int i = last(); uv2[i] = (u & 0xFFFF) | v << 16; flags[i] |= UV2; return this;
        }

        /**
         * Third uv set and line width are accepted but not recorded, so replay never emits them.
         */
        public VertexConsumer setUv3(float u, float v) { return this; }

        @Override public VertexConsumer setNormal(float x, float y, float z) {
            int i = last(); normal[i * 3] = x; normal[i * 3 + 1] = y; normal[i * 3 + 2] = z; flags[i] |= NORMAL; return this;
        }

        public VertexConsumer setLineWidth(float width) { return this; }

        /**
         * Vertices come back in recording order; attributes are always emitted as colour, uv, uv1,
         * uv2, normal, whatever order they were set in.
         */
        void replay(VertexConsumer out) {
            for (int i = 0; i < count; i++) {
                int f = flags[i];
                out.addVertex(position[i * 3], position[i * 3 + 1], position[i * 3 + 2]);
                // The alpha is taken with an unsigned shift, so it comes back as 0 to 255 rather
                // than negative.
                if ((f & COLOR) != 0) { int c = color[i]; out.setColor(c >> 16 & 0xFF, c >> 8 & 0xFF, c & 0xFF, c >>> 24); }
                if ((f & UV) != 0) out.setUv(uv[i * 2], uv[i * 2 + 1]);
                if ((f & UV1) != 0) out.setUv1(uv1[i] & 0xFFFF, uv1[i] >>> 16);
                if ((f & UV2) != 0) out.setUv2(uv2[i] & 0xFFFF, uv2[i] >>> 16);
                if ((f & NORMAL) != 0) out.setNormal(normal[i * 3], normal[i * 3 + 1], normal[i * 3 + 2]);
            }
        }
    }
}

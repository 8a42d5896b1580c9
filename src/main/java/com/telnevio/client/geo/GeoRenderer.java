/*
 * Draws a baked model's bone tree into a vertex consumer under an animation pose. render hands
 * each root to renderBone, which recurses depth-first: it pushes the pose stack, applies the
 * bone's animated offset, then rotation and scale about its pivot, draws its quads, visits its
 * children and pops. Poses are looked up by bone name, and a missing entry means the bone is drawn
 * in its rest pose.
 */
package com.telnevio.client.geo;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.telnevio.anim.BonePose;

import java.util.Map;
import java.util.function.Predicate;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Submits a baked GeoModel into a vertex buffer under an animation pose. */
public final class GeoRenderer {

    private GeoRenderer() {}

    /** Render the full tree, skipping bones whose name fails {@code shown}. */
    public static void render(PoseStack poseStack, VertexConsumer consumer, GeoModel model,
                              Map<String, BonePose> pose, int light, int overlay, int color,
                              Predicate<String> shown) {
        for (GeoModel.Bone root : model.roots) {
            renderBone(poseStack, consumer, root, pose, light, overlay, color, shown);
        }
    }

    /** Render one bone and its subtree. */
    public static void renderBone(PoseStack poseStack, VertexConsumer consumer, GeoModel.Bone bone,
                                  Map<String, BonePose> pose, int light, int overlay, int color,
                                  Predicate<String> shown) {
        // A null predicate shows every bone; returning here also hides the bone's whole subtree.
        if (shown != null && !shown.test(bone.name)) {
            return;
        }
        BonePose p = pose.get(bone.name);
        // Pushing before any transform lets popPose restore the parent matrix, so siblings don't
        // inherit this bone's transforms.
        poseStack.pushPose();
        if (p != null) {
            // position offsets in pixels; X is mirrored into Minecraft space
            poseStack.translate(-p.posX / 16f, p.posY / 16f, p.posZ / 16f);
        }
        // Moving to the pivot, transforming, then moving back makes rotation and scale happen
        // about the pivot, not the origin.
        poseStack.translate(bone.pivotX, bone.pivotY, bone.pivotZ);
        // The animated rotation adds to the baked rest rotation; Axis.rotation takes radians.
        float rx = bone.rotX + (p != null ? p.rotX : 0f);
        float ry = bone.rotY + (p != null ? p.rotY : 0f);
        float rz = bone.rotZ + (p != null ? p.rotZ : 0f);
        // rotate about Z, then Y, then X
        if (rz != 0f) poseStack.rotate(Axis.ZP.rotation(rz));
        if (ry != 0f) poseStack.rotate(Axis.YP.rotation(ry));
        if (rx != 0f) poseStack.rotate(Axis.XP.rotation(rx));
        if (p != null && (p.scaleX != 1f || p.scaleY != 1f || p.scaleZ != 1f)) {
            poseStack.scale(nonZero(p.scaleX), nonZero(p.scaleY), nonZero(p.scaleZ));
        }
        poseStack.translate(-bone.pivotX, -bone.pivotY, -bone.pivotZ);

        drawQuads(poseStack, consumer, bone, light, overlay, color);
        for (GeoModel.Bone child : bone.children) {
            renderBone(poseStack, consumer, child, pose, light, overlay, color, shown);
        }
        poseStack.popPose();
    }

    /**
     * Magnitudes under 0.0001 become 0.0001, so the scale matrix stays invertible; note -0.00005
     * becomes +0.0001.
     */
    private static float nonZero(float scale) {
        return Math.abs(scale) < 0.0001f ? 0.0001f : scale;
    }

    private static void drawQuads(PoseStack poseStack, VertexConsumer consumer, GeoModel.Bone bone,
                                  int light, int overlay, int color) {
        if (bone.quads.isEmpty()) {
            return;
        }
        Matrix4f matrix = poseStack.last().pose();
        Matrix3f normalMatrix = poseStack.last().normal();
        // The colour is ARGB and >>> keeps alpha unsigned, e.g. 0x80FF0000 gives a=128, r=255,
        // g=0, b=0.
        int a = color >>> 24;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        Vector4f pos = new Vector4f();
        Vector3f normal = new Vector3f();
        for (GeoModel.Quad quad : bone.quads) {
            // Each quad has one normal, which is shared by all four of its vertices.
            normalMatrix.transform(normal.set(quad.nx(), quad.ny(), quad.nz()));
            float[] v = quad.vertices();
            for (int i = 0; i < 4; i++) {
                // Each vertex takes five floats (x, y, z, u, v), so a quad's array holds 20.
                int o = i * 5;
                matrix.transform(pos.set(v[o], v[o + 1], v[o + 2], 1f));
                consumer.addVertex(pos.x(), pos.y(), pos.z())
                        .setColor(r, g, b, a)
                        .setUv(v[o + 3], v[o + 4])
                        .setOverlay(overlay)
                        .setLight(light)
                        .setNormal(normal.x(), normal.y(), normal.z());
            }
        }
    }
}

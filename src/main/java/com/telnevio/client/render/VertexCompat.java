package com.telnevio.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;

/**
 * Overloads that let rendering code pass either a Matrix4f or a PoseStack.Pose
 * and get back the form the vertex calls expect.
 */
public final class VertexCompat {
    private VertexCompat() {
    }

    public static Matrix4f m(Matrix4f matrix) {
        return matrix;
    }

    /**
     * Returns the pose's matrix, so m(x) compiles whether the caller holds a Matrix4f or a Pose.
     */
    public static Matrix4f m(PoseStack.Pose pose) {
        return pose.pose();
    }

    public static PoseStack.Pose n(PoseStack.Pose pose) {
        return pose;
    }
}

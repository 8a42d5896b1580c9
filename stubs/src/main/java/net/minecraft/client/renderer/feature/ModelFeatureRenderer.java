// Stand-in for Minecraft's ModelFeatureRenderer: only its block breaking overlay type; rendering is the engine's.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    public static class CrumblingOverlay {
    }
}

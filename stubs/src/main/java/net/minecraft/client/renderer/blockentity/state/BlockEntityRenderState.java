// Stand-in for Minecraft's BlockEntityRenderState: what a block entity renderer extracted for a frame (its light).
package net.minecraft.client.renderer.blockentity.state;

public class BlockEntityRenderState {
    public int lightCoords;
}

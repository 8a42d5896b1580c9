// Stand-in for Minecraft's EntityRenderState: what an entity renderer extracted for a frame (light, invisibility).
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public int lightCoords;
    public boolean isInvisible;
}

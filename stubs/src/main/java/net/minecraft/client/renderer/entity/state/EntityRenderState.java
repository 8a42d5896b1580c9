// Stand-in for Minecraft's EntityRenderState: declared only, so that the Forge client event stand-ins compile.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
}

// Stand-in for Minecraft's BlockEntityRenderState: declared only, so that the Forge client event stand-ins compile.
package net.minecraft.client.renderer.blockentity.state;

public class BlockEntityRenderState {
}

// Stand-in for Minecraft's RenderLayerParent: a renderer that layers can be added to, giving its model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public interface RenderLayerParent<S extends EntityRenderState, M> {
    M getModel();
}

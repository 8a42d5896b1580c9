package com.telnevio.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.telnevio.block.FlickerLightBlock;
import com.telnevio.block.entity.FlickerLightBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Draws the original block that the flickering light stands in for. While the light level is zero, a block with a LIT property is drawn unlit.
 */
public class FlickerLightRenderer extends ModBlockEntityRenderer<FlickerLightBlockEntity> {
    public FlickerLightRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(FlickerLightBlockEntity holder, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int light, int overlay) {
        BlockState original = holder.getOriginal();
        // An air original leaves nothing to draw.
        if (original.isAir()) {
            return;
        }
        // Any light level above zero counts as on.
        boolean on = holder.getBlockState().getValue(FlickerLightBlock.LIGHT) > 0;
        // Only blocks with a LIT property change; any other block looks the same whether on or
        // off.
        BlockState shown = !on && original.hasProperty(BlockStateProperties.LIT)
            ? original.setValue(BlockStateProperties.LIT, false) : original;
        // The overlay argument is ignored; no overlay is ever drawn.
        BlockDrawing.drawBlock(shown, poseStack, buffers, light, OverlayTexture.NO_OVERLAY);
    }
}

package com.telnevio.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.telnevio.client.E11Client;
import com.telnevio.item.E11Item;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockEntityWithoutLevelRenderer.class)
public abstract class E11ItemRendererMixin {
    /**
     * Injecting at HEAD lets E11 stacks replace the whole method, while any other item falls
     * through to vanilla unchanged.
     */
    @Inject(method = "renderByItem", at = @At("HEAD"), cancellable = true)
    private void telnevio$renderE11(ItemStack stack, net.minecraft.world.item.ItemDisplayContext context, PoseStack pose,
                                     MultiBufferSource buffers, int light, int overlay, CallbackInfo ci) {
        // Every context except GUI, GROUND and FIXED counts as held, so hand and head contexts all
        // pass true.
        boolean held = context != net.minecraft.world.item.ItemDisplayContext.GUI
            && context != net.minecraft.world.item.ItemDisplayContext.GROUND
            && context != net.minecraft.world.item.ItemDisplayContext.FIXED;
        if (stack.getItem() instanceof E11Item) {
            E11Client.render(pose, buffers, light, overlay, held);
            // Cancelling skips the rest of renderByItem, so vanilla does not also draw this stack.
            ci.cancel();
        }
    }
}

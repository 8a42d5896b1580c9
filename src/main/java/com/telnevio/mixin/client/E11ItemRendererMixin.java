package com.telnevio.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.telnevio.client.E11Client;
import com.telnevio.client.renderer.DeferredBuffers;
import com.telnevio.client.renderer.E11SpecialRenderer;

import net.minecraft.client.renderer.SubmitNodeCollector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(E11SpecialRenderer.class)
public abstract class E11ItemRendererMixin {
    /**
     * Injecting at HEAD lets the E-11 drawing replace the whole method. Only E-11 item models name
     * this renderer, so no other item reaches it.
     */
    @Inject(method = "submit", at = @At("HEAD"), cancellable = true)
    private void telnevio$renderE11(Boolean held, PoseStack pose, SubmitNodeCollector collector,
                                     int light, int overlay, boolean foiled, int outlineColor, CallbackInfo ci) {
        // The held flag is the argument the renderer extracted from the stack: special renderers
        // are not given the display context, so GUI, GROUND and FIXED can no longer be told apart.
        DeferredBuffers buffers = new DeferredBuffers();
        E11Client.render(pose, buffers, light, overlay, held);
        buffers.submit(pose, collector);
        // Cancelling skips the rest of submit, so the renderer does not also draw this stack.
        ci.cancel();
    }
}

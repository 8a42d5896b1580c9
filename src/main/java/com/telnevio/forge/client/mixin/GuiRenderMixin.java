/*
 * Hooks the return of the HUD's extractRenderState so the mod's own HUD pass runs after vanilla
 * has drawn, handing ClientHooks.drawHud the same graphics extractor and this frame's partial
 * tick.
 */
package com.telnevio.forge.client.mixin;

import com.telnevio.client.ClientHooks;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Draws the mod's HUD after the vanilla HUD each frame. */
@Mixin(Hud.class)
public abstract class GuiRenderMixin {
    /**
     * RETURN injects before every return point of the target method.
     */
    @Inject(method = "extractRenderState", at = @At("RETURN"))
    private void telnevio$drawHud(GuiGraphicsExtractor g, DeltaTracker timer, CallbackInfo ci) {
        ClientHooks.drawHud(g, timer.getGameTimeDeltaPartialTick(false));
    }
}

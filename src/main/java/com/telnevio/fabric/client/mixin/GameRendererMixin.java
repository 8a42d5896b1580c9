/*
 * A mixin class targeting GameRenderer that currently adds no members.
 */
package com.telnevio.fabric.client.mixin;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {
}

// Stand-in for Minecraft's EntityRendererProvider: declared only, so that the Forge client event stand-ins compile.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public interface EntityRendererProvider<T extends Entity> {
}

// Stand-in for Minecraft's InsideBlockEffectApplier: collects what blocks do to an entity standing in them; nothing is applied.
package net.minecraft.world.entity;

public interface InsideBlockEffectApplier {
}

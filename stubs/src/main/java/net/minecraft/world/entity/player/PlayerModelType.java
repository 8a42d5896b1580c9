// Stand-in for Minecraft's PlayerModelType: the two player skin models.
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    SLIM,
    WIDE
}

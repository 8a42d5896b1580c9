// Stand-in for Minecraft's LightLayer: the two light kinds; no lighting.
package net.minecraft.world.level;

public enum LightLayer {
    SKY,
    BLOCK
}

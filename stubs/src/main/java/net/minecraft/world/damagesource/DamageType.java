// Stand-in for Minecraft's DamageType: declared only, so that registry and tag keys can name it.
package net.minecraft.world.damagesource;

public record DamageType() {
}

// Stand-in for Minecraft's DamageSource: declared only, so that the entity and item stand-ins compile.
package net.minecraft.world.damagesource;

public class DamageSource {
}

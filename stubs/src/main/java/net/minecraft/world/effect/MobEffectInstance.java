// Stand-in for Minecraft's MobEffectInstance: declared only, so that the entity and item stand-ins compile.
package net.minecraft.world.effect;

public class MobEffectInstance {
}

// Stand-in for Minecraft's MobEffect: declared only, so that the entity and item stand-ins compile.
package net.minecraft.world.effect;

public class MobEffect {
}

// Stand-in for Minecraft's RandomState: the noise state of a generator; no terrain is generated.
package net.minecraft.world.level.levelgen;

public final class RandomState {
}

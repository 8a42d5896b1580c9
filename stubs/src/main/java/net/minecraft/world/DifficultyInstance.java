// Stand-in for Minecraft's DifficultyInstance: a local difficulty passed to spawn hooks; no scaling.
package net.minecraft.world;

public class DifficultyInstance {
}

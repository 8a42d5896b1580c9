// Stand-in for Minecraft's SoundSource: the sound categories the program plays in.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT
}

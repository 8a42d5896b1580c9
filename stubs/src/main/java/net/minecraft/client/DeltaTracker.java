// Stand-in for Minecraft's DeltaTracker: the part of a tick that has passed at the frame being drawn.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}

// Stand-in for Minecraft's WalkAnimationState: a limb swing speed and position, which stay at rest since nothing moves here.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;
    private float position;

    public float speed(float partialTick) {
        return this.speed;
    }

    public float position(float partialTick) {
        return this.position;
    }
}

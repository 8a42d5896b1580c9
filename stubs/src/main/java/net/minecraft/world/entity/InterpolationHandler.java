// Stand-in for Minecraft's InterpolationHandler: client-side movement smoothing of an entity; no interpolation.
package net.minecraft.world.entity;

public class InterpolationHandler {
    private final Entity entity;
    private final int steps;

    public InterpolationHandler(Entity entity, int steps) {
        this.entity = entity;
        this.steps = steps;
    }
}

// Stand-in for Minecraft's MoveControl: steers a mob toward a wanted position; no movement is done.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl {
    protected final Mob mob;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
    }

    public void strafe(float forward, float right) {
    }
}

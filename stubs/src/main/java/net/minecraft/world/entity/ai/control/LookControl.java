// Stand-in for Minecraft's LookControl: turns a mob's head toward what it is told to look at; no turning is done.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity) {
    }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
    }

    public void setLookAt(double x, double y, double z) {
    }
}

// Stand-in for Minecraft's Sensing: answers whether its mob sees an entity, asking the mob's line of sight each time.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class Sensing {
    private final Mob mob;

    public Sensing(Mob mob) {
        this.mob = mob;
    }

    public boolean hasLineOfSight(Entity entity) {
        return this.mob.hasLineOfSight(entity);
    }
}

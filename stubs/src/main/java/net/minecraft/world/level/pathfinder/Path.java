// Stand-in for Minecraft's Path: the nodes a navigation walks; the navigation stand-in never makes one, so it has no nodes.
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class Path {
    private Path() {
    }

    public void advance() {
    }

    public boolean isDone() {
        return true;
    }

    public boolean canReach() {
        return false;
    }

    public Vec3 getNextEntityPos(Entity entity) {
        return entity.position();
    }
}

// Stand-in for Minecraft's PathNavigation: a mob's path follower; no pathfinding, so it finds no path, never moves and is always done.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public Path createPath(Entity entity, int accuracy) {
        return null;
    }

    public Path createPath(BlockPos pos, int accuracy) {
        return null;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return false;
    }

    public boolean moveTo(Entity entity, double speed) {
        return false;
    }

    public boolean moveTo(Path path, double speed) {
        return false;
    }

    public boolean isDone() {
        return true;
    }

    public void stop() {
    }
}

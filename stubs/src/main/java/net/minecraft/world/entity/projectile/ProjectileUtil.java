// Stand-in for Minecraft's ProjectileUtil: finds the nearest stored entity whose box a segment passes through.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static EntityHitResult getEntityHitResult(Level level, Entity shooter, Vec3 from, Vec3 to, AABB searchBox,
            Predicate<Entity> filter, float margin) {
        double best = Double.MAX_VALUE;
        Entity hit = null;
        Vec3 hitAt = null;
        for (Entity entity : level.getEntitiesOfClass(Entity.class, searchBox, e -> e != shooter && filter.test(e))) {
            AABB box = entity.getBoundingBox().inflate(margin);
            double t = entry(box, from, to);
            // A segment that starts inside a box hits it at its start here; in the game the box
            // clip finds no entry point then, so that entity is skipped.
            if (t >= 0.0 && t < best) {
                best = t;
                hit = entity;
                hitAt = new Vec3(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t, from.z + (to.z - from.z) * t);
            }
        }
        return hit == null ? null : new EntityHitResult(hit, hitAt);
    }

    // Fraction of the segment at which it enters the box (0 when it starts inside), or -1 when it misses.
    private static double entry(AABB box, Vec3 from, Vec3 to) {
        double enter = 0.0;
        double exit = 1.0;
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        for (int axis = 0; axis < 3; axis++) {
            if (delta[axis] == 0.0) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) {
                    return -1.0;
                }
                continue;
            }
            double a = (min[axis] - start[axis]) / delta[axis];
            double b = (max[axis] - start[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(a, b));
            exit = Math.min(exit, Math.max(a, b));
            if (enter > exit) {
                return -1.0;
            }
        }
        return enter;
    }
}

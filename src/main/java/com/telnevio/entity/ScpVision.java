package com.telnevio.entity;

import com.telnevio.ScpConfig;
import com.telnevio.system.BlinkSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Shared checks for whether a player perceives an entity: eyes open, view frustum, line of sight
 * and lighting.
 */
public final class ScpVision {
    /** Horizontal half field of view, in radians. */
    public static final double H_HALF_FOV = Math.toRadians(58.0);
    /** Vertical half field of view, in radians. */
    public static final double V_HALF_FOV = Math.toRadians(42.0);

    /**
     * The frustum test compares the sideways offset divided by the forward distance with these
     * tangents, so the trigonometry is computed once. tan(58°) ≈ 1.60 and tan(42°) ≈ 0.90.
     */
    private static final double TAN_H = Math.tan(H_HALF_FOV);
    private static final double TAN_V = Math.tan(V_HALF_FOV);

    private ScpVision() {}

    /** Could this player see anything at all at this moment. */
    public static boolean canObserve(Player player) {
        return player.isAlive()
                && !player.isSpectator()
                && !BlinkSystem.eyesClosed(player)
                && !player.hasEffect(MobEffects.BLINDNESS);
    }

    /**
     * Is {@code target} currently seen by at least one player within {@code range} blocks?
     */
    public static boolean isObservedByAnyPlayer(LivingEntity target, double range) {
        for (Player p : target.level().players()) {
            // Squared distances are compared so no square root is taken. A negative range squares
            // to the same value as its positive counterpart.
            if (p.distanceToSqr(target) <= range * range && canSee(p, target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Could {@code player} see {@code target}?
     *
     * <p>Several points on the target's bounding box are sampled; any one inside the view frustum
     * with a clear line of sight counts as seen.
     */
    public static boolean canSee(Player player, Entity target) {
        if (!canObserve(player)) {
            return false;
        }
        Vec3 eye = player.getEyePosition();
        AABB box = target.getBoundingBox();
        Vec3 center = box.getCenter();
        // Lighting is judged once, from the eye to the box center, before any sample is tried.
        if (!isLitEnough(player, target, eye.distanceTo(center))) {
            return false;
        }

        // Horizontal offset perpendicular to the line of sight, used for the side samples.
        Vec3 toTarget = center.subtract(eye);
        // This is the line of sight rotated 90° about the vertical. When the target is almost
        // straight above or below, that vector vanishes, so a unit X offset is used unscaled. A
        // box 0.6 wide gives a 0.27-block side offset.
        Vec3 side = new Vec3(-toTarget.z, 0.0, toTarget.x);
        side = side.lengthSqr() < 1.0e-6 ? new Vec3(1.0, 0.0, 0.0)
                : side.normalize().scale(box.getXsize() * 0.45);

        double h = box.getYsize();
        Vec3[] samples = {
                new Vec3(center.x, box.minY + h * 0.88, center.z), // upper body
                center,                                            // center
                new Vec3(center.x, box.minY + h * 0.18, center.z), // lower body
                center.add(side),                                  // one side
                center.subtract(side),                             // other side
        };

        Vec3 look = player.getViewVector(1.0f);
        // The first sample that passes returns, so the order of samples only affects cost.
        for (Vec3 s : samples) {
            if (inFrustum(look, eye, s) && hasLineOfSight(player.level(), eye, s, player)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether {@code point} lies inside the rectangular view cone around {@code look}.
     */
    public static boolean inFrustum(Vec3 look, Vec3 eye, Vec3 point) {
        Vec3 d = point.subtract(eye);
        double forward = d.dot(look);
        // This also keeps the divisions below away from a near-zero forward distance.
        if (forward <= 0.05) {
            return false; // behind the eye (or essentially so)
        }
        // A look almost straight up or down would make the cross product with Y degenerate, so Z
        // is used as the reference up instead.
        Vec3 worldUp = Math.abs(look.y) > 0.999 ? new Vec3(0.0, 0.0, 1.0) : new Vec3(0.0, 1.0, 0.0);
        Vec3 right = look.cross(worldUp).normalize();
        Vec3 up = right.cross(look).normalize();
        // Each ratio is the tangent of the off-axis angle in that plane. The absolute value makes
        // left and right, and up and down, symmetric.
        double x = Math.abs(d.dot(right)) / forward;
        double y = Math.abs(d.dot(up)) / forward;
        return x <= TAN_H && y <= TAN_V;
    }

    /** True if no block interrupts the visual ray between the two points, ignoring the viewer. */
    public static boolean hasLineOfSight(Level level, Vec3 from, Vec3 to, Entity viewer) {
        // Only visual block shapes stop the ray, and fluids are ignored. MISS means no block was
        // hit.
        return level.clip(new ClipContext(from, to, ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE, viewer)).getType() == HitResult.Type.MISS;
    }

    /**
     * When darkness hiding is enabled, a target farther than 3.5 blocks is only visible to a player
     * without night vision if the light at its head or feet is above 1.
     */
    public static boolean isLitEnough(Player player, Entity target, double distance) {
        if (!ScpConfig.SCP173_DARKNESS_HIDES.get() || distance < 3.5
                || player.hasEffect(MobEffects.NIGHT_VISION)) {
            return true;
        }
        Level level = target.level();
        BlockPos head = BlockPos.containing(target.getX(), target.getY() + target.getBbHeight() * 0.8,
                target.getZ());
        BlockPos feet = target.blockPosition();
        // The brighter of the head and feet positions counts, so a light level of 0 or 1 at both
        // is needed to hide.
        int light = Math.max(level.getMaxLocalRawBrightness(head), level.getMaxLocalRawBrightness(feet));
        return light > 1;
    }

    /**
     * Is the player aiming at {@code target}'s head?
     *
     * <p>Requires the head within {@code maxDistance}, the gaze within the head's angular radius,
     * the target's face turned roughly toward the player, and a clear line of sight.
     */
    public static boolean isLookingAtHead(Player player, LivingEntity target, double headRadius,
                                          double maxDistance) {
        if (!canObserve(player)) {
            return false;
        }
        Vec3 eye = player.getEyePosition();
        Vec3 head = target.getEyePosition();
        Vec3 d = head.subtract(eye);
        double dist = d.length();
        // A near-zero distance would divide by zero in the direction normalisation below.
        if (dist > maxDistance || dist < 0.001) {
            return false;
        }
        Vec3 look = player.getViewVector(1.0f);
        // Rounding can push the dot product just past ±1, which would make acos return NaN. A NaN
        // angle would never exceed the allowed angle, so the check would pass.
        double angle = Math.acos(Math.max(-1.0, Math.min(1.0, look.dot(d.scale(1.0 / dist)))));
        // Angular size of the head plus a small tolerance.
        double allowed = Math.atan(headRadius / dist) + Math.toRadians(1.5);
        if (angle > allowed) {
            return false;
        }
        // Reject when the target's face points away from the viewer.
        Vec3 face = Vec3.directionFromRotation(0.0f, target.getYHeadRot());
        Vec3 toViewer = new Vec3(eye.x - head.x, 0.0, eye.z - head.z);
        // The facing test uses head yaw only. It fails beyond about 110° between the face and the
        // viewer, since acos(-0.35) ≈ 110°. It is skipped when the viewer is within 0.01 blocks
        // horizontally.
        if (toViewer.lengthSqr() > 1.0e-4 && face.dot(toViewer.normalize()) < -0.35) {
            return false;
        }
        return hasLineOfSight(player.level(), eye, head, player);
    }
}

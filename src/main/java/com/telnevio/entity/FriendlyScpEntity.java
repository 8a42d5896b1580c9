package com.telnevio.entity;

import com.telnevio.anim.AnimatableInstanceCache;
import com.telnevio.anim.GeckoLibUtil;
import com.telnevio.anim.GeoEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Shared base for the harmless SCPs: they never despawn, carry their own GeckoLib animation cache,
 * and can use a goal that follows the nearest player.
 */
public abstract class FriendlyScpEntity extends PathfinderMob implements GeoEntity {
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    protected FriendlyScpEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Distance never despawns it, however far the nearest player is.
        return false;
    }

    @Override
    public boolean requiresCustomPersistence() {
        // Returning true keeps the entity saved with the world, on top of the distance check
        // above.
        return true;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    /** Triggering an animation can throw at runtime (e.g. for one that doesn't exist); absorb it. */
    protected void playTriggered(String controller, String animation) {
        try {
            triggerAnim(controller, animation);
        } catch (RuntimeException ignored) {}
    }

    /**
     * Follow the nearest non-spectator player within range, starting only when farther than
     * {@code start} and stopping once within {@code stop}.
     */
    protected static final class FollowNearestPlayerGoal extends Goal {
        private final PathfinderMob mob;
        private final double speed;
        private final double range;
        private final double start;
        private final double stop;
        private @Nullable Player player;
        private int repath;

        public FollowNearestPlayerGoal(PathfinderMob mob, double speed, double range, double start, double stop) {
            this.mob = mob;
            this.speed = speed;
            this.range = range;
            this.start = start;
            this.stop = stop;
            // MOVE and LOOK stop other goals that claim these flags from running at the same time.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Only the single nearest player is checked, so a spectator being nearest blocks the
            // start even if others are in range.
            Player nearest = mob.level().getNearestPlayer(mob, range);
            if (nearest == null || nearest.isSpectator()) return false;
            // Already close enough: don't start following.
            if (mob.distanceTo(nearest) < start) return false;
            player = nearest;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            // Starting beyond start and stopping inside stop gives hysteresis when start > stop.
            // Following is also dropped at 1.5 times range, e.g. range 16 gives up at 24.
            return player != null && player.isAlive() && !player.isSpectator()
                    && mob.distanceTo(player) > stop
                    // Give up on anyone we've lost badly behind.
                    && mob.distanceTo(player) < range * 1.5;
        }

        @Override
        public void start() {
            // A counter of 0 makes the first tick path at once.
            repath = 0;
        }

        @Override
        public void stop() {
            player = null;
            mob.getNavigation().stop();
        }

        @Override
        public void tick() {
            if (player == null) return;
            mob.getLookControl().setLookAt(player, 20f, mob.getMaxHeadXRot());
            // Re-path every 10 ticks rather than every tick; the look target still updates each
            // tick.
            if (--repath <= 0) {
                repath = 10;
                mob.getNavigation().moveTo(player, speed);
            }
        }
    }
}

package com.telnevio.system;

import com.telnevio.Compat;
import com.telnevio.entity.ArmedStaffEntity;
import com.telnevio.entity.MtfEntity;
import com.telnevio.entity.ScpEntity;
import com.telnevio.entity.StaffEntity;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.phys.AABB;

/**
 * Emergency evacuation during a breach. At {@link #EVAC_AT} ticks after the breach an
 * evacuation point opens near each prey player, guarded by MTF units. Civilian staff in range
 * walk to the point and are extracted (removed from the world as "evacuated"); players who
 * reach it are rewarded with sanity, regeneration and experience once per point.
 */
public final class Evacuation {
    private Evacuation() {
    }

    public static final long EVAC_AT = 7200L;
    public static final int DURATION = 3600;                    // ticks a point stays open
    public static final double CALL_RANGE = 40.0;               // civilian staff within this range head to the point
    public static final double EXTRACT_RANGE = 2.5;
    public static final int GUARDS = 2;                         // MTF escort spawned at each point

    /** An open evacuation point. */
    public static final class Point {
        public final BlockPos pos;
        /**
         * until is the game time at which the point closes. open() sets it to now + DURATION.
         */
        public long until;
        public int evacuated;
        /** Players who already collected the evacuation reward. */
        final Set<UUID> rewarded = new HashSet<>();

        Point(BlockPos pos, long until) {
            this.pos = pos;
            this.until = until;
        }
    }

    /**
     * points() hands out this list itself, so callers see and can change the live points.
     */
    private static final List<Point> POINTS = new ArrayList<>();

    public static void reset() {
        POINTS.clear();
    }

    public static List<Point> points() {
        return POINTS;
    }

    /**
     * Open an evacuation point at a hidden spot near a player, or at the player if none is found.
     */
    public static Point start(ServerLevel level, ServerPlayer player) {
        BlockPos pos = BreachManager.findHiddenSpot(level, player, 10.0, 22.0, 0.6F, 2.0F);
        // If no hidden spot is found, the point opens where the player stands.
        if (pos == null) {
            pos = player.blockPosition();
        }
        return open(level, pos, player);
    }

    public static Point open(ServerLevel level, BlockPos pos, ServerPlayer announceTo) {
        // immutable() keeps a mutable position passed in from moving the point later.
        Point point = new Point(pos.immutable(), level.getGameTime() + DURATION);
        POINTS.add(point);
        // Guards only spawn when mob spawning is on. The point opens either way.
        if (Compat.mobSpawning(level)) {
            for (int i = 0; i < GUARDS; i++) {
                MtfEntity mtf = Compat.create(ModEntities.MTF.get(), level);
                if (mtf != null) {
                    // The first guard stands 1.5 blocks east of the block centre and every later
                    // one 1.5 blocks west.
                    Compat.moveTo(mtf, pos.getX() + 0.5 + (i == 0 ? 1.5 : -1.5), pos.getY(),
                            pos.getZ() + 0.5, level.getRandom().nextFloat() * 360F, 0F);
                    mtf.setBreachSpawn(true);
                    mtf.finalizeSpawn(level, level.getCurrentDifficultyAt(pos),
                            EntitySpawnReason.EVENT, null);
                    level.addFreshEntity(mtf);
                }
            }
        }
        // With no announceTo, the point opens without any message; only the flare shows it.
        if (announceTo != null) {
            Facility.pa(announceTo, ModSounds.PA_EVACUATE.get(), "message.telnevio.evacuation.start",
                    ChatFormatting.GOLD);
            Compat.message(announceTo, Component.translatable("message.telnevio.evacuation.where",
                    pos.getX(), pos.getY(), pos.getZ()).withStyle(ChatFormatting.YELLOW), false);
        }
        flare(level, point);
        return point;
    }

    /**
     * Opens a point for every prey player when {@code sinceBreach} reaches {@link #EVAC_AT},
     * then updates all points. Returns the number extracted.
     */
    public static int tick(ServerLevel level, long sinceBreach) {
        // This is an exact match, so points open only on the one call where sinceBreach is 7200.
        // Each prey player gets a point of their own.
        if (sinceBreach == EVAC_AT) {
            for (ServerPlayer player : level.players()) {
                if (ScpEntity.isPrey(player)) {
                    start(level, player);
                }
            }
        }
        return run(level);
    }

    /**
     * Update of every open point: flare, pull staff, reward survivors.
     */
    public static int run(ServerLevel level) {
        long now = level.getGameTime();
        int out = 0;
        // Iterate a copy, because expired points are removed inside the loop.
        for (Point point : new ArrayList<>(POINTS)) {
            // A point is live for game times in [opened, until).
            if (now >= point.until) {
                POINTS.remove(point);
                continue;
            }
            flare(level, point);
            // The call area is a cube with a half-width of 40, not a sphere.
            AABB area = new AABB(point.pos).inflate(CALL_RANGE);
            for (StaffEntity staff : level.getEntitiesOfClass(StaffEntity.class, area,
                    s -> s.isAlive() && isCivilian(s))) {
                // Distance is measured to the block centre at its base height. A range of 2.5
                // compares against 6.25 squared.
                if (staff.distanceToSqr(point.pos.getX() + 0.5, point.pos.getY(),
                        point.pos.getZ() + 0.5) <= EXTRACT_RANGE * EXTRACT_RANGE) {
                    level.sendParticles(ParticleTypes.CLOUD, staff.getX(), staff.getY() + 1,
                            staff.getZ(), 12, 0.3, 0.6, 0.3, 0.02);
                    // Extracted staff leave the world without dying.
                    staff.discard();
                    point.evacuated++;
                    out++;
                } else {
                    // Staff still out of reach get the path again on every call, at speed 1.25.
                    staff.getNavigation().moveTo(point.pos.getX() + 0.5, point.pos.getY(),
                            point.pos.getZ() + 0.5, 1.25);
                }
            }
            // Survivors reaching the point: sanity, regeneration, experience — once each.
            for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class,
                    new AABB(point.pos).inflate(3.0), ScpEntity::isPrey)) {
                // Set.add returns false for a known UUID, so each player is rewarded at most once
                // per point. The count shown is point.evacuated at that moment.
                if (point.rewarded.add(player.getUUID())) {
                    SanitySystem.addSanity(player, 30F);
                    player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1));
                    player.giveExperiencePoints(20);
                    Compat.message(player, Component.translatable("message.telnevio.evacuation.safe",
                            point.evacuated).withStyle(ChatFormatting.GREEN), true);
                }
            }
        }
        return out;
    }

    /**
     * Only unarmed, non-Chaos staff are evacuated.
     */
    public static boolean isCivilian(StaffEntity staff) {
        // Armed staff and Chaos-role staff are never pulled to a point.
        return !(staff instanceof ArmedStaffEntity) && !staff.role().isChaos();
    }

    /**
     * The flare effect at an evacuation point.
     */
    private static void flare(ServerLevel level, Point point) {
        double x = point.pos.getX() + 0.5;
        double y = point.pos.getY() + 0.2;
        double z = point.pos.getZ() + 0.5;
        level.sendParticles(ParticleTypes.LAVA, x, y, z, 3, 0.1, 0.1, 0.1, 0.0);
        level.sendParticles(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, x, y + 0.3, z, 4, 0.1, 0.2, 0.1, 0.02);
        // This holds for 20 game ticks in a row (0–19) out of every 100.
        if ((level.getGameTime() / 20) % 5 == 0) {
            level.playSound(null, x, y, z, ModSounds.EVACUATION_FLARE.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        }
    }
}

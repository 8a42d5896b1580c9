/*
 * Tracks decontamination zones in a shared list and works out each zone's phase from the game
 * ticks elapsed since it started, rather than storing the phase. start records a zone unless
 * another already runs nearby in the same dimension. tick works on a snapshot of the list: it
 * sends countdown warnings, vents gas during the gas window and drops the zone once COUNTDOWN plus
 * GAS_TICKS ticks have passed. isGassed and isActive answer position queries against the same
 * timing, and fastForward moves start times back so the phases arrive sooner. Every access to the
 * list synchronizes on ZONES.
 */
package com.telnevio.system;

import com.telnevio.Compat;
import com.telnevio.entity.DeconTechnicianEntity;
import com.telnevio.entity.Scp610Entity;
import com.telnevio.entity.ScpEntity;
import com.telnevio.registry.ModSounds;
import com.telnevio.registry.ModTags;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * The decontamination protocol. Once started, a countdown of {@link #COUNTDOWN} ticks runs,
 * after which gas is vented for {@link #GAS_TICKS} ticks, poisoning every living thing within
 * {@link #RADIUS} blocks of the zone centre. Creative and spectator players, anyone breathing
 * through a filter, decontamination technicians and SCPs other than SCP-610 are unaffected.
 */
public final class Decontamination {
    private Decontamination() {
    }

    /**
     * The countdown messages divide ticks by 20, so these 1200 ticks show as 60 seconds.
     */
    public static final int COUNTDOWN = 1200;
    public static final int GAS_TICKS = 600;
    /**
     * Checks use strict closerThan, so a block exactly 24 blocks from the centre is outside.
     * Announcements and isActive use twice this distance, 48 blocks.
     */
    public static final int RADIUS = 24;
    public static final float FLESH_DAMAGE = 8.0F;

    /**
     * The record compares by value. remove relies on this to find the running zone that equals a
     * snapshot entry.
     */
    private record Zone(ResourceKey<Level> dimension, BlockPos center, long startedAt) {
    }

    private static final List<Zone> ZONES = new ArrayList<>();

    /**
     * Start decontamination. Returns {@code false} when it already runs within range.
     */
    public static boolean start(ServerLevel level, BlockPos center) {
        synchronized (ZONES) {
            for (Zone z : ZONES) {
                // A running zone in the same dimension whose centre is within RADIUS blocks blocks
                // a new start. No two zones in one dimension can therefore share a centre.
                if (z.dimension() == level.dimension() && z.center().closerThan(center, RADIUS)) {
                    return false;
                }
            }
            // The immutable copy guards against the caller reusing a mutable position. The start
            // tick is the only timing state kept.
            ZONES.add(new Zone(level.dimension(), center.immutable(), level.getGameTime()));
        }
        // The announcement runs outside the lock and reaches only players within 48 blocks of the
        // centre.
        announce(level, center, "message.telnevio.decon.start", ChatFormatting.YELLOW);
        return true;
    }

    /**
     * Shift every running sequence into the past by {@code ticks}.
     */
    public static void fastForward(ServerLevel level, int ticks) {
        synchronized (ZONES) {
            // Lowering startedAt raises the elapsed time. A zone started this tick and moved
            // forward 1200 ticks goes straight into its gas window. This shifts every zone,
            // whatever its dimension.
            ZONES.replaceAll(z -> new Zone(z.dimension(), z.center(), z.startedAt() - ticks));
        }
    }

    public static void reset() {
        synchronized (ZONES) {
            ZONES.clear();
        }
    }

    public static boolean isGassed(ServerLevel level, BlockPos pos) {
        synchronized (ZONES) {
            for (Zone z : ZONES) {
                long t = level.getGameTime() - z.startedAt();
                // The gas window is elapsed ticks 1200 through 1799. The cast keeps the sum in
                // long arithmetic.
                if (z.dimension() == level.dimension() && t >= COUNTDOWN && t < (long) COUNTDOWN + GAS_TICKS
                        && z.center().closerThan(pos, RADIUS)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isActive(ServerLevel level, BlockPos pos) {
        synchronized (ZONES) {
            for (Zone z : ZONES) {
                // The phase is ignored here. A zone counts from start until tick removes it, over
                // the 48-block area that announcements reach.
                if (z.dimension() == level.dimension() && z.center().closerThan(pos, RADIUS * 2.0)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether {@code e} ignores the gas: creative/spectator players, anyone filtering the
     * air, the technicians, and SCPs other than SCP-610.
     */
    public static boolean isProtected(LivingEntity e) {
        if (e instanceof Player player) {
            // Players return here, so a player is never judged by the technician or SCP rules
            // below.
            return player.isCreative() || player.isSpectator() || Facility.breathesFiltered(player);
        }
        // SCPs are immune, except SCP-610.
        return e instanceof DeconTechnicianEntity || (e instanceof ScpEntity && !(e instanceof Scp610Entity));
    }

    /**
     * Advances every sequence: countdown warnings, then the venting.
     * Returns the number of entities gassed.
     */
    public static int tick(MinecraftServer server) {
        List<Zone> zones;
        synchronized (ZONES) {
            // The copy lets the loop run without the lock. remove can then change ZONES mid-loop
            // without a concurrent-modification failure.
            zones = new ArrayList<>(ZONES);
        }
        int gassed = 0;
        for (Zone z : zones) {
            ServerLevel level = server.getLevel(z.dimension());
            // If the dimension is not loaded, the zone is dropped with no announcement.
            if (level == null) {
                remove(z);
                continue;
            }
            long t = level.getGameTime() - z.startedAt();
            // At elapsed 1800 the zone is removed and the all-clear goes out.
            if (t >= (long) COUNTDOWN + GAS_TICKS) {
                remove(z);
                announce(level, z.center(), "message.telnevio.decon.done", ChatFormatting.GREEN);
                continue;
            }
            long left = COUNTDOWN - t;
            if (left > 0) {
                // Integer division makes each test true for 20 consecutive ticks. For example,
                // left from 619 down to 600 gives 30, so the warning repeats on each of those
                // ticks.
                if (left / 20 == 30 || left / 20 == 10) {
                    announce(level, z.center(), "message.telnevio.decon.countdown", ChatFormatting.GOLD, left / 20);
                }
                continue;
            }
            // The gas message fires on elapsed ticks 1200 through 1219.
            if (t - COUNTDOWN < 20) {
                announce(level, z.center(), "message.telnevio.decon.gas", ChatFormatting.RED);
            }
            gassed += vent(level, z.center());
        }
        return gassed;
    }

    private static int vent(ServerLevel level, BlockPos c) {
        // Gas particles spread over the zone.
        for (int i = 0; i < 24; i++) {
            // Particles land within ±19.2 blocks of the centre on each horizontal axis, 1 to 3
            // blocks above it.
            double x = c.getX() + (level.getRandom().nextDouble() - 0.5) * RADIUS * 1.6;
            double z = c.getZ() + (level.getRandom().nextDouble() - 0.5) * RADIUS * 1.6;
            level.sendParticles(Compat.dust(0.75F, 0.85F, 0.3F, 2.0F), x,
                    c.getY() + 1 + level.getRandom().nextDouble() * 2, z, 3, 0.6, 0.4, 0.6, 0.0);
        }
        int gassed = 0;
        // The box inflated by RADIUS is only a cheap prefilter. The predicate then keeps entities
        // whose block position lies strictly within the sphere.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(c).inflate(RADIUS), x -> x.isAlive() && x.blockPosition().closerThan(c, RADIUS))) {
            if (isProtected(e)) {
                continue;
            }
            if (e instanceof Scp610Entity) {
                // SCP-610 takes direct toxic damage instead of poison.
                Compat.hurt(e, Compat.damage(level, ModTags.TOXIC_AIR, null), FLESH_DAMAGE);
            } else {
                // Poison is applied again on every venting tick, so it lasts while the entity is
                // inside and runs 60 ticks after it leaves.
                e.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0));
                // The cough plays only on ticks where the player's own tick count is divisible by
                // 3.
                if (e instanceof ServerPlayer player && player.tickCount % 3 == 0) {
                    Compat.notifySound(player, ModSounds.GAS_COUGH.get(), SoundSource.PLAYERS, 0.8F, 1.0F);
                }
            }
            // SCP-610 damage counts toward the returned total as well as poisonings.
            gassed++;
        }
        // The loop sound follows global game time, so it plays every 60 ticks for each venting
        // zone.
        if (level.getGameTime() % 60 == 0) {
            level.playSound(null, c, ModSounds.DECON_GAS.get(), SoundSource.BLOCKS, 2.0F, 0.9F);
        }
        return gassed;
    }

    private static void remove(Zone z) {
        synchronized (ZONES) {
            ZONES.remove(z);
        }
    }

    private static void announce(ServerLevel level, BlockPos c, String key, ChatFormatting color, Object... args) {
        for (ServerPlayer player : level.players()) {
            if (player.blockPosition().closerThan(c, RADIUS * 2.0)) {
                Compat.message(player, Component.translatable(key, args).withStyle(color), false);
                Compat.notifySound(player, ModSounds.DECON_WARNING.get(), SoundSource.AMBIENT, 0.9F, 1.0F);
            }
        }
    }
}

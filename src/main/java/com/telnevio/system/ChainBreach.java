package com.telnevio.system;

import com.telnevio.Compat;
import com.telnevio.entity.GuardEntity;
import com.telnevio.entity.ScpEntity;
import com.telnevio.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

/**
 * Cascading breach. The outbreak does not happen all at once: at fixed points on the breach clock,
 * the doors around every operative in SCP territory fail and more SCPs get loose.
 */
public final class ChainBreach {

    /** Breach-clock offsets (ticks) of the cascade waves. */
    public static final long[] WAVES = {3_000L, 9_600L};       // 2.5 min and 8 min in
    /** Radius of the doors a cascade opens around an operative. */
    public static final int DOOR_RADIUS = 32;
    /** Radius of the guards who converge on a cascade point. */
    public static final double GUARD_RANGE = 40.0;

    private ChainBreach() {}

    /** Breach-clock tick hook: fires a wave each time the breach clock hits an offset. */
    public static int tick(ServerLevel level, long sinceBreach) {
        for (long wave : WAVES) {
            if (sinceBreach == wave) return cascade(level);
        }
        return 0;
    }

    /** A wave of the cascade: doors break around every operative in SCP territory. */
    public static int cascade(ServerLevel level) {
        int released = 0;
        for (ServerPlayer player : level.players()) {
            if (!ScpEntity.isPrey(player)) continue;
            // Only operatives in SCP territory become cascade points.
            released += cascadeAt(level, player);
        }
        return released;
    }

    /** One cascade point: unseal the doors around this operative, rally the guards, release SCPs. */
    public static int cascadeAt(ServerLevel level, ServerPlayer player) {
        Facility.pa(player, ModSounds.PA_BREACH.get(), "message.telnevio.cascade.start", ChatFormatting.RED);
        Compat.notifySound(player, ModSounds.CASCADE_RUMBLE.get(),
                SoundSource.AMBIENT, 1.0F, 0.8F);
        SanitySystem.shock(player, 5F);
        Facility.unsealDoors(level, player.blockPosition(), DOOR_RADIUS);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, player.getX(), player.getY() + 2.5,
                player.getZ(), 30, 6.0, 1.0, 6.0, 0.01);

        // Guards rally even when mob spawning is off; only the releases depend on it.
        rallyGuards(level, player);
        int released = 0;
        // Two release attempts, each limited by the per-player cap, so a wave may add nothing.
        if (Compat.mobSpawning(level)) {
            released += BreachManager.releaseNear(level, player);
            released += BreachManager.releaseNear(level, player);
        }
        return released;
    }

    /** Nearby guards converge on the cascade point. Returns how many were sent. */
    public static int rallyGuards(ServerLevel level, ServerPlayer player) {
        int rallied = 0;
        // The range is a cube around the player's block, not a sphere.
        for (GuardEntity guard : level.getEntitiesOfClass(GuardEntity.class,
                new net.minecraft.world.phys.AABB(player.blockPosition()).inflate(GUARD_RANGE),
                g -> g.isAlive())) {
            // Navigation is set toward the player once, at a 1.3 speed multiplier.
            guard.getNavigation().moveTo(player, 1.3);
            rallied++;
        }
        return rallied;
    }
}

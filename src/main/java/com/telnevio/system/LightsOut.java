package com.telnevio.system;

import com.telnevio.Compat;
import com.telnevio.entity.Scp280Entity;
import com.telnevio.entity.ScpEntity;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;

/**
 * Lights Out — a nightly chance event. At dusk the area around each prey blacks out, the
 * PA announces it, their sanity takes a shock, and (if mob spawning is on) an SCP-280 is
 * released in a hidden spot near them.
 */
public final class LightsOut {

    private LightsOut() {}

    /** Chance of a Lights Out firing on a given night (12%). */
    public static final double CHANCE = 0.12;

    /** How long the blackout lasts, in ticks (2 minutes). */
    public static final int DURATION = 2400;

    /** Time of day (ticks into day) from which the nightly roll is checked. */
    public static final long ROLL_TIME = 14000L;

    /** Day the nightly roll last fired; guards against re-rolling within the same night. */
    private static long lastRolledDay = -1L;

    /** Rolls the nightly Lights Out at dusk. */
    public static void tick(ServerLevel overworld) {
        // The day index comes from dayTime / 24000. For example, 38000 is day 1 at 14000 ticks.
        long day = Compat.dayTime(overworld);
        long dayOfCycle = day / 24000L;
        long timeOfDay = day % 24000L;

        // Roll once per night, at the threshold.
        if (dayOfCycle == lastRolledDay || timeOfDay < ROLL_TIME || !BreachManager.isNight(overworld)) {
            return;
        }
        // This is recorded before the difficulty, breach and chance checks, so a night that fails
        // any of them gets no second roll.
        lastRolledDay = dayOfCycle;

        if (overworld.getDifficulty() == Difficulty.PEACEFUL) return;
        // Don't pile a hunt on top of a facility-wide breach.
        if (BreachManager.isBreachActive(overworld)) return;

        // Passes about 12 nights in 100.
        if (overworld.getRandom().nextDouble() >= CHANCE) return;

        start(overworld);
    }

    /**
     * Starts a Lights Out: blacks out each prey's area, shocks their sanity, and releases an
     * SCP-280 near them. Returns how many 280s were released in total.
     */
    public static int start(ServerLevel level) {
        int spawned = 0;
        for (ServerPlayer player : level.players()) {
            if (!ScpEntity.isPrey(player)) continue;
            Facility.blackout(level, player.blockPosition(), 32, DURATION);
            Facility.pa(player, ModSounds.LIGHTSOUT_POWER_DOWN.get(), "message.telnevio.lightsout.start", ChatFormatting.DARK_RED);
            Compat.message(player, Component.translatable("message.telnevio.lightsout.hint")
                    .withStyle(ChatFormatting.GRAY), false);
            SanitySystem.shock(player, 3.0f);

            // The blackout, PA and sanity shock above still happen when mob spawning is off. Only
            // the release is skipped.
            if (!Compat.mobSpawning(level)) continue;
            if (release(level, player)) spawned++;
        }
        return spawned;
    }

    /** Place and arm a single SCP-280 in an unseen spot near the player. */
    private static boolean release(ServerLevel level, ServerPlayer player) {
        BlockPos spot = BreachManager.findHiddenSpot(level, player, 14.0, 32.0, 0.6f, 2.9f);
        // When no hidden spot is found the player gets the blackout alone, and the spawn count is
        // not raised.
        if (spot == null) return false;

        Scp280Entity shade = Compat.create(ModEntities.SCP280.get(), level);
        if (shade == null) return false;
        // Placed at the block centre with a random yaw.
        Compat.moveTo(shade, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                level.getRandom().nextFloat() * 360.0f, 0.0f);
        // The breach flag is set before finalizeSpawn and before the entity joins the level.
        shade.setBreachSpawn(true);
        shade.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), EntitySpawnReason.EVENT, null);
        level.addFreshEntity(shade);
        return true;
    }
}

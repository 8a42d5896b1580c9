package com.telnevio.system;

import com.telnevio.ScpConfig;
import com.telnevio.entity.Scp173Entity;
import com.telnevio.entity.ScpEntity;
import com.telnevio.registry.ModAttachments;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Blink state machine. While a living SCP-173 is within range of a prey
 * player, the blink meter counts down; when it runs out the player's eyes
 * close briefly. Holding the blink keeps the meter restarted.
 */
public final class BlinkSystem
{
    /** Distance within which a living SCP-173 activates the blink meter. */
    public static final double ACTIVE_RANGE = 40.0;
    /** How long the eyes stay closed after a timed blink. */
    public static final int BLINK_TICKS = 4;

    private BlinkSystem() {}

    public static boolean eyesClosed(Player player)
    {
        // Always false on the client; only the server-side state is read.
        return !player.level().isClientSide() && ModAttachments.HORROR_STATE.get(player).eyesClosed();
    }

    public static void tick(ServerPlayer player, PlayerHorrorState state)
    {
        // Closed eyes keep counting down even while the meter is inactive.
        if (state.eyesClosedTicks > 0) state.eyesClosedTicks--;

        // Rescan for a nearby living SCP-173 every 10 ticks; without one the
        // meter is switched off.
        if (--state.blinkScanTicks <= 0)
        {
            state.blinkScanTicks = 10;
            state.blinkActive = ScpEntity.isPrey(player)
                && !player.level().getEntitiesOfClass(Scp173Entity.class,
                player.getBoundingBox().inflate(ACTIVE_RANGE), LivingEntity::isAlive).isEmpty();
        }
        if (!state.blinkActive)
        {
            // -1 marks the meter as off. blinkReset is raised once on the transition.
            if (state.blinkTimer != -1) { state.blinkTimer = -1; state.blinkReset = true; }
            return;
        }

        // The meter counts only while it is running and the blink is not held. Otherwise,
        // including just after reactivation from -1, it restarts.
        if (state.blinkTimer >= 0 && !state.holdingBlink)
        {
            if (--state.blinkTimer <= 0)
            {
                state.eyesClosedTicks = BLINK_TICKS;
                restartMeter(player, state);
            }
        }
        else
        {
            restartMeter(player, state);
        }
    }

    /** Restarts the blink countdown; low sanity shortens the interval. */
    private static void restartMeter(ServerPlayer player, PlayerHorrorState state)
    {
        int interval = ScpConfig.BLINK_INTERVAL.get();
        float sanity = SanitySystem.getSanity(player);
        if (sanity < 30f)
        {
            // Below 30 sanity the interval scales by 0.6 + sanity/75. At sanity 15 an interval of
            // 100 becomes 80; at 0 it becomes 60.
            interval = (int) (interval * (0.6f + sanity / 75f));
        }
        // Never shorter than 20 ticks.
        interval = Math.max(20, interval);
        boolean changed = state.blinkTimer != interval || state.blinkInterval != interval;
        state.blinkInterval = interval;
        state.blinkTimer = state.blinkInterval;
        // This only raises blinkReset; it never clears it.
        state.blinkReset |= changed;
    }

    /** Records whether the client is holding a blink; while held the meter keeps restarting. */
    public static void setHoldingBlink(ServerPlayer player, boolean holding)
    {
        var state = ModAttachments.HORROR_STATE.get(player);
        if (state.holdingBlink != holding)
        {
            state.holdingBlink = holding;
            state.forceSync = true;
        }
    }

    /** Forces the eyes shut for at least the given number of ticks. */
    public static void forceBlink(ServerPlayer player, int ticks)
    {
        var state = ModAttachments.HORROR_STATE.get(player);
        // Uses max so a forced blink never shortens a closure already in progress.
        state.eyesClosedTicks = Math.max(state.eyesClosedTicks, ticks);
        state.forceSync = true;
    }
}

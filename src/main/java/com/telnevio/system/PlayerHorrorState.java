package com.telnevio.system;

/** Per-player horror state, kept as a player attachment. */
public final class PlayerHorrorState {

    /** Previous {@code hurtTime}, to spot damage as it lands. */
    public int fxHurtTime;

    /** Ticks until the next blink. */
    public int blinkTimer = -1;

    public int blinkInterval = 1;

    /** Ticks the eyes stay shut. */
    public int eyesClosedTicks;
    /** While true the eyes stay shut regardless of the timer. */
    public boolean holdingBlink;
    public boolean blinkActive;
    /**
     * One-shot flag; it forces a sync and sync clears it.
     */
    public boolean blinkReset;

    public int blinkScanTicks;

    /**
     * The last values sent to the client; sync compares against these to decide whether to send
     * again.
     */
    public float syncedSanity = -1;
    public boolean syncedClosed;
    public boolean syncedActive;
    public boolean syncedBreach;
    /** Force a full sync on the next tick (login, respawn, dimension change). */
    public boolean forceSync = true;

    public boolean gogglesVision;

    public int pocketExitCooldown;
    public int pocketTicks;
    public int breakdownCooldown;
    public int breachCooldown = 20;
    /** Grace ticks left after login or respawn. */
    public int graceTicks;

    /** Eyes shut for any reason. */
    public boolean eyesClosed() {
        return holdingBlink || eyesClosedTicks > 0;
    }
}

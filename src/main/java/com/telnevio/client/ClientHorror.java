/*
 * Keeps the client's copy of the server-synced horror state (sanity, blink countdown and interval,
 * server eye state, breach flag), which receive overwrites and reset clears. Once per client tick,
 * tick forwards blink-key changes and queued key presses to the server as PlayerActionPayloads. It
 * then runs the vest detector, counts the blink timer down between syncs, eases the eyelid value
 * and drives the creature sounds, ambience and the other client subsystems. The static fields are
 * shared by every method here. shakeCamera and pulseFov read sanity to bend the view only at low
 * values.
 */
package com.telnevio.client;

import com.telnevio.Compat;
import com.telnevio.anim.GeoEntity;
import com.telnevio.client.sound.EntityLoopSound;
import com.telnevio.entity.Scp096Entity;
import com.telnevio.entity.Scp173Entity;
import com.telnevio.entity.ScpEntity;
import com.telnevio.item.VestAccessoryItem;
import com.telnevio.network.AnimTriggerPayload;
import com.telnevio.network.HorrorSyncPayload;
import com.telnevio.network.PlayerActionPayload;
import com.telnevio.platform.Platform;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.TacticalVest;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Client-side horror state plus creature sounds, ambience and sanity effects. */
public final class ClientHorror {
    /** Server-synced state. */
    public static float sanity = 100f;
    /**
     * blinkInterval is kept at least 1 by receive and reset because blinkFraction divides by it.
     */
    public static int blinkTimer, blinkInterval = 1;
    public static boolean eyesClosedServer, blinkActive, breach;
    /** Local blink key state; sent to the server on press/release. */
    private static boolean blinkKeyDown;
    /** Eyelid fraction, eased across ticks for the blink transition (1 = fully shut). */
    public static float lid, lidPrev;

    /**
     * One cry loop per SCP-096 entity id, so a second loop is not started while one is still
     * playing.
     */
    private static final Map<Integer, EntityLoopSound> CRY_LOOPS = new HashMap<>();
    /**
     * Last position seen for each SCP-173 entity id, compared with the next tick's position to
     * detect a jump.
     */
    private static final Int2ObjectOpenHashMap<Vec3> STATUE_POSITIONS = new Int2ObjectOpenHashMap<>();
    /**
     * Ticks left before another stinger may play; set to 80 after each stinger.
     */
    private static int stingerCooldown;
    /**
     * Both cooldowns start at 200, so the first alarm or lab ambience waits at least that many
     * ticks.
     */
    private static int alarmCooldown = 200;
    private static int ambienceCooldown = 200;
    private static final RandomSource RANDOM = RandomSource.create();

    private ClientHorror() {}

    /**
     * Looks the entity up by id in the current client level; the trigger is dropped if there is no
     * level or the entity is not a GeoEntity, for example when it is not loaded here.
     */
    public static void triggerAnimation(AnimTriggerPayload payload) {
        var mc = Minecraft.getInstance();
        if (mc.level != null && mc.level.getEntity(payload.entityId()) instanceof GeoEntity geo) {
            geo.getAnimatableInstanceCache().trigger(payload.controller(), payload.animation());
        }
    }

    public static void receive(HorrorSyncPayload payload) {
        sanity = payload.sanity();
        blinkTimer = payload.blinkTimer();
        // A zero or negative interval from the payload becomes 1, keeping the division in
        // blinkFraction defined.
        blinkInterval = Math.max(1, payload.blinkInterval());
        eyesClosedServer = payload.eyesClosed();
        blinkActive = payload.blinkActive();
        breach = payload.breach();
    }

    /**
     * Also resets the facility subsystems and opens the eyelid (lid 0), and forgets every cry loop
     * and statue position.
     */
    public static void reset() {
        ClientFacility.reset();
        FacilityAmbience.reset();
        sanity = 100f;
        blinkTimer = 0;
        blinkInterval = 1;
        eyesClosedServer = false;
        blinkActive = false;
        breach = false;
        blinkKeyDown = false;
        lidPrev = 0f;
        lid = 0f;
        CRY_LOOPS.clear();
        STATUE_POSITIONS.clear();
    }

    /** Eyelid state: server sync OR the held local blink key. */
    public static boolean eyesClosed() {
        // The held key closes the eyes at once, without waiting for the server to echo the blink
        // back.
        return eyesClosedServer || blinkKeyDown;
    }

    /** 1 = eyes fully open (plenty of blink left), 0 = about to start blinking. */
    public static float blinkFraction(float partialTick) {
        // Subtracting partialTick follows the one-per-tick countdown in tick, so the bar falls
        // smoothly between ticks. Example: timer 30, interval 60, partialTick 0.5 gives 29.5 / 60
        // ≈ 0.49.
        return Mth.clamp((blinkTimer - partialTick) / blinkInterval, 0f, 1f);
    }

    /** Detector accessory: clicks get faster as SCP-entities get closer. */
    private static int detectorDelay;

    /**
     * Counts detectorDelay down first and only scans once it reaches zero, so the click interval
     * is the delay set by the previous scan.
     */
    private static void tickDetector(LocalPlayer player) {
        if (detectorDelay > 0) { detectorDelay--; return; }
        if (!TacticalVest.kinds(TacticalVest.worn(player))
                .contains(VestAccessoryItem.Kind.DETECTOR)) return;
        // Stays at Double.MAX_VALUE when no SCP is found; the inflated box is a cube, so an entity
        // in its corner can still be farther than 24 blocks.
        double nearest = Double.MAX_VALUE;
        for (ScpEntity scp : player.level().getEntitiesOfClass(ScpEntity.class,
                player.getBoundingBox().inflate(24.0))) {
            nearest = Math.min(nearest, scp.distanceTo(player));
        }
        // Covers both the empty scan and corner hits beyond 24 blocks: nothing plays and the next
        // scan comes in 10 ticks.
        if (nearest > 24) { detectorDelay = 10; return; }
        // The delay grows with distance: nearest 10 blocks gives 1 + 12 = 13 ticks between clicks,
        // and touching gives 1 tick.
        detectorDelay = 1 + (int) (nearest * 1.2);
        player.playSound(SoundEvents.STONE_BUTTON_CLICK_ON, 0.35f,
                1.8f + player.getRandom().nextFloat() * 0.3f);
    }

    public static void tick() {
        var mc = Minecraft.getInstance();
        var player = mc.player;
        // Nothing runs without a player and level, for example on the title screen.
        if (player == null || mc.level == null) return;
        // Blink press/release is sent to the server as soon as it changes.
        // Gated on the screen and life state so it never sticks closed.
        boolean blinkDown = TelneVioClient.KEY_BLINK.isDown()
                && mc.gui.screen() == null && player.isAlive();
        // A packet is sent only when the gated state changes, so one press gives exactly one start
        // and one stop.
        if (blinkDown != blinkKeyDown) {
            blinkKeyDown = blinkDown;
            Platform.sendToServer(new PlayerActionPayload(
                    blinkDown ? PlayerActionPayload.Action.BLINK_START : PlayerActionPayload.Action.BLINK_STOP));
        }

        // Each loop drains every click queued since the last tick, so several quick presses each
        // send their own action.
        while (TelneVioClient.KEY_GOGGLES.consumeClick()) {
            Platform.sendToServer(new PlayerActionPayload(PlayerActionPayload.Action.TOGGLE_GOGGLES));
        }
        while (TelneVioClient.KEY_VEST.consumeClick()) {
            Platform.sendToServer(new PlayerActionPayload(PlayerActionPayload.Action.OPEN_VEST));
        }
        while (TelneVioClient.KEY_FLASHLIGHT.consumeClick()) {
            Platform.sendToServer(new PlayerActionPayload(PlayerActionPayload.Action.TOGGLE_FLASHLIGHT));
        }
        while (TelneVioClient.KEY_MEDKIT.consumeClick()) {
            Platform.sendToServer(new PlayerActionPayload(PlayerActionPayload.Action.USE_MEDKIT));
        }

        tickDetector(player);

        // Local countdown between syncs; the next receive replaces it with the server's value.
        if (blinkActive && blinkTimer > 0) blinkTimer--;
        // Ease the eyelid over a few ticks so the blink transitions smoothly.
        lidPrev = lid;
        // Closing steps by 0.6 (0, 0.6, 1: two ticks) and opening by 0.35 (1, 0.65, 0.3, 0: three
        // ticks); lidPrev keeps the old value for partial-tick interpolation.
        lid = eyesClosed() ? Math.min(1f, lid + 0.6f) : Math.max(0f, lid - 0.35f);

        tickCreatureSounds(mc, player);
        tickAmbience(mc, player);
        Hallucinations.tick(mc, player, sanity);
        ClientFacility.tick(mc, player, sanity);
        FacilityAmbience.tick(mc, player);
    }

    private static void tickCreatureSounds(Minecraft mc, LocalPlayer player) {
        if (stingerCooldown > 0) stingerCooldown--;
        // Finished loops are dropped so their SCP-096 can get a fresh loop later.
        CRY_LOOPS.values().removeIf(AbstractTickableSoundInstance::isStopped);

        for (Entity entity : mc.level.entitiesForRendering()) {
            if (entity instanceof Scp096Entity shy) {
                // Squared distances avoid a square root; a loop starts only for a docile SCP-096
                // within 48 blocks that has none, and its predicate holds only while the entity
                // stays a docile SCP-096.
                if (shy.distanceToSqr(player) < 48 * 48 && !CRY_LOOPS.containsKey(shy.getId())
                        && shy.getState() == Scp096Entity.State.DOCILE) {
                    EntityLoopSound loop = new EntityLoopSound(ModSounds.SCP096_CRY.get(), shy,
                            e -> e instanceof Scp096Entity s && s.getState() == Scp096Entity.State.DOCILE, 1f);
                    CRY_LOOPS.put(shy.getId(), loop);
                    mc.getSoundManager().play(loop);
                }
            } else if (entity instanceof Scp173Entity statue) {
                // put returns the previous position, which is null the first time a statue is
                // seen, so no stinger fires on that tick.
                Vec3 last = STATUE_POSITIONS.put(statue.getId(), statue.position());
                // Stinger plays when the statue has jumped closer to a nearby player.
                double dist = statue.distanceTo(player);
                // Needs cooldown zero, the statue within 7 blocks, a move of over 1.5 blocks since
                // last tick and the statue now closer than before. Example: last 6 blocks away,
                // now 4, moved 2: it plays.
                if (last != null && stingerCooldown == 0 && dist < 7.0
                        && last.distanceToSqr(statue.position()) > 1.5 * 1.5
                        && dist < last.distanceTo(player.position())) {
                    stingerCooldown = 80;
                    play(mc, ModSounds.SCP173_STINGER.get(), SoundSource.HOSTILE, 1f, 1f, player.getEyePosition());
                }
            }
        }
        // Every 100 game ticks, positions whose entity is no longer in the level are dropped.
        if (mc.level.getGameTime() % 100 == 0) {
            STATUE_POSITIONS.keySet().removeIf(id -> mc.level.getEntity(id) == null);
        }
    }

    private static void tickAmbience(Minecraft mc, LocalPlayer player) {
        // Short-circuiting means alarmCooldown only counts down during a breach in the overworld;
        // each alarm then waits 360 to 659 ticks.
        if (breach && mc.level.dimension() == Level.OVERWORLD && --alarmCooldown <= 0) {
            alarmCooldown = 360 + RANDOM.nextInt(300);
            double a = RANDOM.nextDouble() * Math.PI * 2;
            // The alarm is placed at a random point on a 12-block circle around the eyes, 4 blocks
            // up.
            Vec3 at = player.getEyePosition().add(Math.cos(a) * 12, 4, Math.sin(a) * 12);
            play(mc, ModSounds.BREACH_ALARM.get(), SoundSource.AMBIENT, 0.45f, 0.95f + RANDOM.nextFloat() * 0.1f, at);
        }
        // The cooldown resets to 260 to 519 ticks whether or not the floor matches, so the floor
        // is checked only when it expires.
        if (--ambienceCooldown <= 0) {
            ambienceCooldown = 260 + RANDOM.nextInt(260);
            BlockState below = mc.level.getBlockState(player.blockPosition().below());
            if (below.is(ModBlocks.LAB_FLOOR.get())
                    || below.is(ModBlocks.LAB_FLOOR_CRACKED.get())) {
                // Unpositioned sound without distance falloff.
                mc.getSoundManager().play(new SimpleSoundInstance(
                        Compat.soundId(ModSounds.AMBIENT_LAB.get()), SoundSource.AMBIENT,
                        0.55f, 1f, RANDOM, false, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true));
            }
        }
    }

    /**
     * Plays a one-shot sound at fixed world coordinates, using the shared random source.
     */
    static void play(Minecraft mc, SoundEvent sound, SoundSource source, float volume, float pitch, Vec3 at) {
        mc.getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, RANDOM, at.x, at.y, at.z));
    }

    /** Subtle sanity-scaled camera shake: roll plus a small pitch/yaw offset. */
    public static void shakeCamera(ClientHooks.Angles event) {
        // No shake at sanity 20 or above; strength rises linearly to 1 at sanity 0. Example:
        // sanity 10 gives 0.5 and a roll swing of up to 1.75 degrees.
        if (sanity >= 20f) return;
        float strength = (20f - sanity) / 20f;
        // Game time plus partial tick gives a smooth time base, falling back to 0 without a level;
        // the three axes use different frequencies and phases so they do not move together.
        double t = (Minecraft.getInstance().level != null
                ? Minecraft.getInstance().level.getGameTime() : 0) + event.getPartialTick();
        event.setRoll(event.getRoll() + (float) (Math.sin(t * 0.045) * 3.5 * strength));
        event.setYaw(event.getYaw() + (float) (Math.sin(t * 0.021 + 1.3) * 1.2 * strength));
        event.setPitch(event.getPitch() + (float) (Math.sin(t * 0.033 + 0.4) * 0.9 * strength));
    }

    /** Sanity-scaled FOV breathing. */
    public static double pulseFov(double fov, double partialTick) {
        // Below sanity 25 the FOV oscillates by up to ±2.5 percent at sanity 0, with a period of
        // about 25 ticks (2π / 0.25).
        if (sanity >= 25f) return fov;
        float strength = (25f - sanity) / 25f;
        double t = (Minecraft.getInstance().level != null
                ? Minecraft.getInstance().level.getGameTime() : 0) + partialTick;
        return fov * (1.0 + Math.sin(t * 0.25) * 0.025 * strength);
    }
}

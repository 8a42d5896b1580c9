/*
 * Checks the player-tick systems for sanity and blinking on a bare overworld. Sanity drains in the
 * dark and faster near an SCP, and a login grace stops the drain. Zero sanity slows, nauseates and
 * hurts the player with fear damage. Respawning resets the blink, the pocket return and the grace.
 * The server keeps the client informed with HorrorSyncPayload, and blink timing lives in the
 * PlayerHorrorState attached to the player.
 */
package com.telnevio.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.TestWorld;
import com.telnevio.entity.Scp173Entity;
import com.telnevio.entity.ScpEntity;
import com.telnevio.network.HorrorSyncPayload;
import com.telnevio.registry.ModAttachments;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModTags;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

/**
 * Jobs 4 and 5, sanity and blinking: the player tick drains sanity in the dark and near SCPs, breaks a player down at
 * zero and tells the client; a nearby SCP-173 runs the blink meter that closes the eyes.
 */
class HorrorEventsTest {
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer player = TestWorld.player(level);

    private HorrorSyncPayload lastSync() {
        // reduce keeps the last match, so this returns the newest sync. It throws if none was
        // sent.
        return (HorrorSyncPayload) TestWorld.sent(player).stream().filter(HorrorSyncPayload.class::isInstance)
                .reduce((first, second) -> second).orElseThrow();
    }

    @Test
    void sanityDrainsInTheDarkFasterNearAnScpAndTheClientIsTold() {
        TestWorld.tick(level, 40);
        float sanity = SanitySystem.getSanity(player);
        // Two seconds of dark take sanity from 100 to 99.5, a quarter point per second.
        assertEquals(99.5f, sanity);
        // The client hears of the drop, to within the half point below which no sync is sent.
        float told = lastSync().sanity();
        assertTrue(told < 100f && told - sanity < 0.5f, "told " + told);

        Scp173Entity statue = ModEntities.SCP173.get().create(level, EntitySpawnReason.STRUCTURE);
        // The statue stands 12 blocks east and is added to the level, so the player tick can find
        // it.
        statue.setPos(player.getX() + 12, player.getY(), player.getZ());
        level.addFreshEntity(statue);
        TestWorld.tick(level, 40);
        // More than the two seconds of dark alone.
        float lost = sanity - SanitySystem.getSanity(player);
        assertTrue(lost > 2 * 0.25f, "lost " + lost);
    }

    @Test
    void aPlayerInLoginGraceLosesNoSanity() {
        // Posting the login event starts the grace, so 40 ticks of dark leave sanity at 100.
        PlayerEvent.PlayerLoggedInEvent.BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        TestWorld.tick(level, 40);
        assertEquals(100f, SanitySystem.getSanity(player));
    }

    @Test
    void sanityAtZeroBreaksThePlayerDown() {
        SanitySystem.setSanity(player, -5f);
        // setSanity clamps the value to 0 below zero.
        assertEquals(0f, SanitySystem.getSanity(player));
        float health = player.getHealth();
        // Within one second at zero the player gets slowness and nausea and takes damage tagged
        // FEAR.
        TestWorld.tick(level, 20);
        assertTrue(player.hasEffect(MobEffects.SLOWNESS) && player.hasEffect(MobEffects.NAUSEA));
        assertTrue(player.getHealth() < health && player.getLastDamageSource().is(ModTags.FEAR));
    }

    @Test
    void respawningOpensTheEyesDropsThePocketTicketAndGrantsGrace() {
        // Closed eyes and an active pocket return are set up so the respawn event can be seen to
        // clear both.
        BlinkSystem.forceBlink(player, 100);
        ModAttachments.POCKET_RETURN.set(player, new PocketReturn(true, Level.OVERWORLD.identifier(), 1, 64, 3, 7L));
        PlayerEvent.PlayerRespawnEvent.BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        assertFalse(BlinkSystem.eyesClosed(player));
        assertFalse(ModAttachments.POCKET_RETURN.get(player).active());
        assertTrue(ScpEntity.inGrace(player));
    }

    @Test
    void aNearbyScp173StartsTheBlinkMeterThatClosesTheEyes() {
        Scp173Entity statue = ModEntities.SCP173.get().create(level, EntitySpawnReason.STRUCTURE);
        statue.setPos(player.getX() + 10, player.getY(), player.getZ());
        level.addFreshEntity(statue);
        SanitySystem.setSanity(player, 15f);
        PlayerHorrorState state = ModAttachments.HORROR_STATE.get(player);

        // One tick with the statue 10 blocks away starts the blink meter and tells the client.
        TestWorld.tick(level, 1);
        assertTrue(lastSync().blinkActive());
        // Low sanity shortens the configured 180 ticks to 180 * (0.6 + 15 / 75).
        assertEquals(144, state.blinkInterval);
        assertFalse(BlinkSystem.eyesClosed(player));
        // After 144 ticks the interval runs out and the eyes shut for BLINK_TICKS.
        TestWorld.tick(level, 144);
        assertTrue(BlinkSystem.eyesClosed(player));
        assertTrue(lastSync().eyesClosed());
        TestWorld.tick(level, BlinkSystem.BLINK_TICKS);
        assertFalse(BlinkSystem.eyesClosed(player));

        // With the statue gone, a following sync reports the meter off.
        statue.discard();
        TestWorld.tick(level, 10);
        assertFalse(lastSync().blinkActive());
    }
}

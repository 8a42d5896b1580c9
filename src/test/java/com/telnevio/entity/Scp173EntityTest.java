/*
 * Checks SCP-173's watch rule by moving a player around the statue in a TestWorld overworld,
 * ticking the level and reading isObserved, the player's life and the damage source. The statue's
 * own tick is what decides whether it counts as watched, so every check runs at least one tick
 * after the player is placed. The second test needs the blink action handled before the next tick,
 * because that tick is when the kill is expected.
 */
package com.telnevio.entity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.TestWorld;
import com.telnevio.network.PlayerActionPayload;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModTags;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;

import org.junit.jupiter.api.Test;

/** Jobs 5 and 18, SCP-173: its tick freezes it while a player sees it and snaps the neck of one who does not. */
class Scp173EntityTest {
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer player = TestWorld.player(level);
    private final Scp173Entity statue = ModEntities.SCP173.get().create(level, EntitySpawnReason.STRUCTURE);

    /** Whether the statue, 16.5 blocks north of the player, counts as watched after a tick with the player turned to yaw. */
    private boolean observedWithYaw(float yaw) {
        // The statue sits at z 4.0, so from z 20.5 the player is 16.5 blocks south of it; yaw 180
        // faces north toward it and yaw 0 faces south, away from it.
        player.snapTo(0.5, 64, 20.5, yaw, 5);
        player.setYHeadRot(yaw);
        // One tick is enough for the statue to recompute whether it is watched.
        TestWorld.tick(level, 1);
        return statue.isObserved();
    }

    @Test
    void itIsWatchedOnlyByAPlayerFacingItWhoCanSeeInTheDark() {
        statue.snapTo(0.5, 64, 4.0, 0, 0);
        level.addFreshEntity(statue);

        assertFalse(observedWithYaw(180), "total darkness hides it");
        // The 400 ticks of night vision outlast the rest of this test, so the last two checks
        // differ only by the player's yaw.
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 400));
        assertFalse(observedWithYaw(0), "the player faces away");
        assertTrue(observedWithYaw(180));
    }

    @Test
    void itSparesThePlayerWatchingItUntilTheBlinkKeyShutsTheirEyesThenSnapsTheirNeck() {
        // Player at z 0.5 facing yaw 0 (south) has the statue 1.5 blocks ahead, close enough to
        // reach them once unwatched.
        statue.snapTo(0.5, 64, 2.0, 0, 0);
        level.addFreshEntity(statue);
        player.snapTo(0.5, 64, 0.5, 0, 0);
        player.setYHeadRot(0);
        // Five ticks with the player watching must leave the player alive, so the kill that
        // follows is caused by the blink alone.
        TestWorld.tick(level, 5);
        assertTrue(statue.isObserved() && player.isAlive());

        // BLINK_START goes through the same payload handler the client key would use; one tick
        // later the statue, no longer watched, must have killed with a NECK_SNAP-tagged source.
        TestWorld.handle(player, new PlayerActionPayload(PlayerActionPayload.Action.BLINK_START));
        TestWorld.tick(level, 1);
        assertFalse(player.isAlive());
        assertTrue(player.getLastDamageSource().is(ModTags.NECK_SNAP));
    }
}

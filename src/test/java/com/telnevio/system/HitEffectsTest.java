/*
 * Checks that damage to a player makes the server send a HitFxPayload holding the attacker's id
 * and type, the damage cause and whether the hit was fatal. HitStyle maps the type and cause to a
 * display style. A fatal neck snap also leaves a blood splatter where the player stood. Feeding
 * that payload to the registered client handler plays the death scene for HitFx.DEATH_TICKS ticks.
 * fx filters every packet sent to the player down to these payloads, in order.
 */
package com.telnevio.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.Compat;
import com.telnevio.TestWorld;
import com.telnevio.client.HitFx;
import com.telnevio.entity.Scp106Entity;
import com.telnevio.entity.Scp173Entity;
import com.telnevio.network.HitFxPayload;
import com.telnevio.network.ModNetwork;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModTags;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Job 7, hit effects and death scene: damage to a player sends hit_fx in its damage's style; a death by an SCP plays the scene with the killer. */
class HitEffectsTest {
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer player = TestWorld.player(level);

    private List<HitFxPayload> fx() {
        return TestWorld.sent(player).stream().filter(HitFxPayload.class::isInstance).map(HitFxPayload.class::cast).toList();
    }

    @Test
    void anScpsBlowAndACosmicCauseFlashInTheirStylesWhileAFallDoesNot() {
        // The entity is created but never added to the level, and serves only as the damage's
        // attacker.
        Scp106Entity old = ModEntities.SCP106.get().create(level, EntitySpawnReason.STRUCTURE);
        player.hurtServer(level, Compat.damage(level, ModTags.SCP106_CORROSION, old), 2f);
        // Twenty ticks between hits outlast the invulnerability that follows each hit, so every
        // hit lands.
        TestWorld.tick(level, 20);
        // Acid with no attacker is sent with id -1 and an empty type.
        player.hurtServer(level, Compat.damage(level, ModTags.ACID, null), 2f);
        TestWorld.tick(level, 20);
        // Generic damage sends no payload, so only two are expected.
        player.hurtServer(level, level.damageSources().generic(), 2f);
        TestWorld.tick(level, 20);

        assertEquals(List.of(new HitFxPayload(old.getId(), "scp106", "telnevio.scp106_corrosion", false),
                new HitFxPayload(-1, "", "telnevio.acid", false)), fx());
        assertEquals(HitStyle.CORROSION, HitStyle.of(fx().get(0).attackerType(), fx().get(0).cause()));
        assertEquals(HitStyle.TOXIC, HitStyle.of(fx().get(1).attackerType(), fx().get(1).cause()));
    }

    @SuppressWarnings("unchecked")
    @Test
    void aNeckSnapKillsWithAFatalHitNamingTheKillerThatPlaysTheDeathSceneAndBloodiesTheFloor() {
        level.setBlock(new BlockPos(0, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        player.setPos(0.5, 64, 0.5);
        Scp173Entity statue = ModEntities.SCP173.get().create(level, EntitySpawnReason.STRUCTURE);
        // 1000 damage kills outright, so the last payload is flagged fatal.
        player.hurtServer(level, Compat.damage(level, ModTags.NECK_SNAP, statue), 1000f);

        assertFalse(player.isAlive());
        HitFxPayload death = fx().get(fx().size() - 1);
        assertEquals(new HitFxPayload(statue.getId(), "scp173", "telnevio.neck_snap", true), death);
        assertEquals(HitStyle.STATIC, HitStyle.of(death.attackerType(), death.cause()));
        // With null as its second argument, label gives the display name SCP-173.
        assertEquals("SCP-173", HitStyle.label(death.attackerType(), null));
        // The splatter lands in the block the player stood in, above the floor at y 63.
        assertTrue(level.getBlockState(new BlockPos(0, 64, 0)).is(ModBlocks.BLOOD_SPLATTER.get()));

        // The client plays the scene for its length.
        ((ModNetwork.Clientbound<HitFxPayload>) ModNetwork.CLIENTBOUND.stream()
                .filter(entry -> entry.type().equals(HitFxPayload.TYPE)).findFirst().orElseThrow()).handler().accept(death);
        assertTrue(HitFx.playingDeath());
        // The scene ends after exactly DEATH_TICKS client ticks.
        for (int i = 0; i < HitFx.DEATH_TICKS; i++) {
            HitFx.tick();
        }
        assertFalse(HitFx.playingDeath());
    }
}

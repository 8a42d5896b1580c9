/*
 * Drives a real client: a server player from TestWorld.client, payloads sent with
 * ModNetwork.sendTo, a single step of TestWorld.play, and then checks of client-side state in
 * ClientHorror, HitFx, ClientFacility, the open screen and the entity's animation controller.
 * After each test the client disconnects, so the next one starts without the last world or screen.
 */
package com.telnevio.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.TestWorld;
import com.telnevio.anim.GeoEntity;
import com.telnevio.anim.RawAnimation;
import com.telnevio.client.CctvScreen;
import com.telnevio.client.ClientFacility;
import com.telnevio.client.ClientHorror;
import com.telnevio.client.HitFx;
import com.telnevio.entity.Scp096Entity;
import com.telnevio.registry.ModEntities;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 3, payloads: each clientbound payload, sent through the player's connection, applied by its client handler. */
class ClientPayloadsTest {
    private final ServerPlayer player = TestWorld.client();
    private final Minecraft minecraft = Minecraft.getInstance();

    @AfterEach
    void leave() {
        minecraft.disconnect();
    }

    private Scp096Entity shy() {
        // A mob with no AI six blocks away, so it neither moves nor starts animations of its own.
        Scp096Entity shy = ModEntities.SCP096.get().create(player.level(), EntitySpawnReason.STRUCTURE);
        shy.setPos(0, 0, 6);
        shy.setNoAi(true);
        player.level().addFreshEntity(shy);
        // One step lets the client receive the new entity before any payload names its id.
        TestWorld.play(null, 1);
        return shy;
    }

    private RawAnimation action(Scp096Entity shy) {
        // Finds the client's copy of the entity by id and reads the current animation of its
        // "action" controller, which is null when nothing is playing.
        return ((GeoEntity) minecraft.level.getEntity(shy.getId())).getAnimatableInstanceCache().getManager()
                .getController("action").getCurrentAnimation();
    }

    @Test
    void eachClientboundPayloadIsAppliedOnTheClient() {
        Scp096Entity shy = shy();

        ModNetwork.sendTo(player, new HorrorSyncPayload(42.5f, 30, 180, true, true, true));
        ModNetwork.sendTo(player, new AnimTriggerPayload(shy.getId(), "action", "attack"));
        ModNetwork.sendTo(player, new HitFxPayload(shy.getId(), "scp096", "telnevio.scp096_maul", true));
        ModNetwork.sendTo(player, new FacilityPayload("loop", BlockPos.ZERO, 200, 0));
        ModNetwork.sendTo(player, new CctvOpenPayload(List.of(new BlockPos(2, 3, 4))));
        ModNetwork.sendTo(player, new FacilityPayload("pa_name", BlockPos.ZERO, 0, 0));
        // One step delivers all six payloads in the order they were sent, and returns the lines
        // shown on screen.
        List<String> shown = TestWorld.play(null, 1);

        assertEquals(42.5f, ClientHorror.sanity);
        assertEquals(180, ClientHorror.blinkInterval);
        assertTrue(ClientHorror.eyesClosed() && ClientHorror.blinkActive && ClientHorror.breach);
        // The trigger name "attack" becomes the animation "animation.scp096.attack" for this
        // entity.
        assertEquals(RawAnimation.begin().thenPlay("animation.scp096.attack"), action(shy));
        assertTrue(HitFx.playingDeath());
        assertTrue(ClientFacility.camerasLooping());
        assertInstanceOf(CctvScreen.class, minecraft.gui.screen());
        assertTrue(shown.contains("[overlay] pa.telnevio.name(survivor)"), shown.toString());
    }

    @Test
    void payloadsNamingWhatTheClientLacksChangeNothing() {
        Scp096Entity shy = shy();
        // In turn: an id with no entity, an entity without animations, an unknown controller, an
        // unknown animation, an empty camera list and an unknown facility action.
        ModNetwork.sendTo(player, new AnimTriggerPayload(shy.getId() + 1000, "action", "attack"));
        ModNetwork.sendTo(player, new AnimTriggerPayload(player.getId(), "action", "attack"));
        ModNetwork.sendTo(player, new AnimTriggerPayload(shy.getId(), "body", "attack"));
        ModNetwork.sendTo(player, new AnimTriggerPayload(shy.getId(), "action", "rage"));
        ModNetwork.sendTo(player, new CctvOpenPayload(List.of()));
        ModNetwork.sendTo(player, new FacilityPayload("warp", BlockPos.ZERO, 1, 1));
        // A horror sync with a blink interval of zero.
        ModNetwork.sendTo(player, new HorrorSyncPayload(80f, 0, 0, false, true, false));
        TestWorld.play(null, 1);

        assertNull(action(shy));
        assertNull(minecraft.gui.screen());
        // A zero interval is kept at one tick, as the blink meter divides by it.
        assertEquals(1, ClientHorror.blinkInterval);
    }
}

/*
 * Checks what the mod's client start leaves in a live Minecraft client. It covers renderer
 * providers for every entity type in the mod's namespace and for three block entity types, five
 * key mappings, blink input reaching the server, and a reload listener that drops cached geo
 * models. It also covers a HUD shadow figure that does not outlive a disconnect, and camera and
 * FOV handlers driven by sanity. Each test starts from TestWorld.client and disconnects
 * afterwards.
 */
package com.telnevio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.TelneVio;
import com.telnevio.TestWorld;
import com.telnevio.block.entity.FlickerLightBlockEntity;
import com.telnevio.client.geo.GeoAssets;
import com.telnevio.client.geo.GeoModel;
import com.telnevio.registry.ModBlockEntities;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.system.BlinkSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.ViewportEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job 23, client start: what TelneVioForgeClient.init wires into the client (renderers, keys, reload listener, client
 * tick, camera and FOV hooks).
 */
class ClientStartTest {
    private final ServerPlayer player = TestWorld.client();
    private final Minecraft minecraft = Minecraft.getInstance();

    @AfterEach
    void leave() {
        minecraft.disconnect();
    }

    @Test
    void theModsRenderersKeysReloadListenerAndTickAreWiredIntoTheClient() {
        // Selects entity types by the namespace of their registry key, so any creature the mod
        // registers must have a renderer provider.
        assertTrue(minecraft.getEntityRenderDispatcher().providers.keySet().containsAll(BuiltInRegistries.ENTITY_TYPE
                .stream().filter(type -> EntityType.getKey(type).getNamespace().equals(TelneVio.MOD_ID)).toList()));
        assertTrue(minecraft.getBlockEntityRenderDispatcher().providers.keySet().containsAll(List.of(
                ModBlockEntities.HEAVY_DOOR.get(), ModBlockEntities.SECURITY_CAMERA.get(), ModBlockEntities.FLICKER_LIGHT.get())));
        // Comparing with the whole list means the client's options hold exactly these five
        // mappings, in this order.
        assertEquals(List.of("key.telnevio.blink", "key.telnevio.goggles", "key.telnevio.vest", "key.telnevio.flashlight",
                "key.telnevio.medkit"), minecraft.options.keyMappings.stream().map(KeyMapping::getName).toList());

        // The client tick sends the blink key's press and its release to the server.
        TestWorld.play("key.telnevio.blink", 1);
        // One tick with the blink key held closes the eyes on the server. The next tick, with no
        // key, releases it and opens them.
        assertTrue(BlinkSystem.eyesClosed(player));
        TestWorld.play(null, 1);
        assertFalse(BlinkSystem.eyesClosed(player));

        // A resource reload, as the client runs the listeners the mod registered, reads the geo models again.
        Identifier model = TelneVio.id("geo/entity/scp096.geo.json");
        GeoModel read = GeoAssets.model(model);
        // A second read returns the identical cached instance.
        assertSame(read, GeoAssets.model(model));
        List<PreparableReloadListener> listeners = new ArrayList<>();
        // Posting the event collects every reload listener the mod registers into the list. Each
        // is cast to ResourceManagerReloadListener and run; a listener of any other kind would
        // throw ClassCastException.
        RegisterClientReloadListenersEvent.BUS.post(new RegisterClientReloadListenersEvent(listeners));
        listeners.forEach(listener -> ((ResourceManagerReloadListener) listener).onResourceManagerReload(
                minecraft.getResourceManager()));
        // After the reload the same path yields a newly read model.
        assertNotSame(read, GeoAssets.model(model));
    }

    @Test
    void everyCreatureOfTheModAndEachBlockWithARendererReachTheClientAndGoThroughTheirRenderers() {
        List<EntityType<?>> types = BuiltInRegistries.ENTITY_TYPE.stream()
                .filter(type -> EntityType.getKey(type).getNamespace().equals(TelneVio.MOD_ID)).toList();
        for (int i = 0; i < types.size(); i++) {
            Entity entity = types.get(i).create(player.level(), EntitySpawnReason.STRUCTURE);
            // Lays creatures in rows of ten: x runs from -5 to 4 and the row sets z. For example,
            // index 23 stands at x=-2, z=7.
            entity.setPos(i % 10 - 5, 0, 5 + i / 10);
            ((Mob) entity).setNoAi(true);
            player.level().addFreshEntity(entity);
        }
        player.level().setBlock(new BlockPos(-3, 0, -3), ModBlocks.HEAVY_DOOR.get().defaultBlockState(), 3);
        player.level().setBlock(new BlockPos(0, 3, -3), ModBlocks.SECURITY_CAMERA.get().defaultBlockState(), 3);
        BlockPos light = new BlockPos(3, 3, -3);
        player.level().setBlock(light, ModBlocks.FLICKER_HOLDER.get().defaultBlockState(), 3);
        ((FlickerLightBlockEntity) player.level().getBlockEntity(light)).begin(Blocks.GLOWSTONE.defaultBlockState(), 100);
        // Three ticks let the new entities and block entities reach the client level.
        TestWorld.play(null, 3);
        // All but the drone, with no pilot, and SCP-662, with no master, which leave at once.
        List<EntityType<?>> drawn = StreamSupport.stream(minecraft.level.entitiesForRendering().spliterator(), false)
                .map(Entity::getType).filter(types::contains).toList();
        assertEquals(types.size() - 2, drawn.size());
        assertFalse(drawn.contains(ModEntities.DRONE.get()) || drawn.contains(ModEntities.SCP662.get()));
        // Exactly three block entities reach the client: the door, the camera and the light.
        assertEquals(3, minecraft.level.blockEntities().size());
    }

    @Test
    void leavingTheWorldClearsTheShadowFigureOfLowSanityFromTheNextWorldsHud() {
        TestWorld.play("/scp sanity set survivor 10", 1);
        boolean shadow = false;
        // Waits up to 3000 ticks for any shown line that mentions the shadow figure.
        for (int tick = 0; tick < 3000 && !shadow; tick++) {
            shadow = TestWorld.play(null, 1).stream().anyMatch(line -> line.contains("shadow_figure"));
        }
        assertTrue(shadow);
        minecraft.disconnect();
        TestWorld.client();
        // The new client world shows no shadow figure over 20 ticks, so the figure does not carry
        // over from the old session.
        assertTrue(TestWorld.play(null, 20).stream().noneMatch(line -> line.contains("shadow_figure")));
    }

    @Test
    void belowLowSanityTheCameraShakesAndTheConfiguredFieldOfViewBreathesWhileAFixedOneIsKept() {
        TestWorld.play("/scp sanity set survivor 5", 2);
        // Angles of yaw 30, pitch 10 and roll 0 at partial tick 0.5 are posted straight to the
        // event bus, and the mod's handlers edit them in place.
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(0.5, 30f, 10f, 0f);
        ViewportEvent.ComputeCameraAngles.BUS.post(angles);
        ViewportEvent.ComputeFov fov = new ViewportEvent.ComputeFov(0.5, 70f, true);
        ViewportEvent.ComputeFov.BUS.post(fov);
        // The boolean marks whether the 70 comes from the configured setting. Only that kind
        // breathes, and the fixed one stays exactly 70.
        ViewportEvent.ComputeFov fixed = new ViewportEvent.ComputeFov(0.5, 70f, false);
        ViewportEvent.ComputeFov.BUS.post(fixed);
        assertNotEquals(0f, angles.getRoll());
        assertNotEquals(30f, angles.getYaw());
        assertNotEquals(70f, fov.getFOV());
        assertEquals(70f, fixed.getFOV());

        // At sanity 30 every value comes back unchanged, so shake and breathing only happen at the
        // lower sanity.
        TestWorld.play("/scp sanity set survivor 30", 2);
        ViewportEvent.ComputeCameraAngles calm = new ViewportEvent.ComputeCameraAngles(0.5, 30f, 10f, 0f);
        ViewportEvent.ComputeCameraAngles.BUS.post(calm);
        ViewportEvent.ComputeFov steady = new ViewportEvent.ComputeFov(0.5, 70f, true);
        ViewportEvent.ComputeFov.BUS.post(steady);
        assertEquals(List.of(30f, 10f, 0f, 70f), List.of(calm.getYaw(), calm.getPitch(), calm.getRoll(), steady.getFOV()));
    }
}

/*
 * Connects the loader-neutral client code to Forge client events, and is reached from the mod
 * constructor only on a physical client. init registers the E11 renderer at once and queues
 * TelneVioClient.init for client setup. Renderer registration adapts TelneVioClient's registrar
 * callbacks to the Forge event, and the armor layer is attached to humanoid player and armor stand
 * renderers. Key mappings come from TelneVioClient.keys, while reload, tick, logout, camera-angle
 * and FOV events go to ClientHooks, whose camera and FOV results are written straight back into
 * the event.
 */
package com.telnevio.forge.client;

import com.telnevio.client.ClientHooks;
import com.telnevio.client.TelneVioClient;
import com.telnevio.client.renderer.E11SpecialRenderer;
import com.telnevio.client.renderer.ScpArmorLayer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Wires the loader-neutral client hooks to Forge's client event bus. */
public final class TelneVioForgeClient {
    private TelneVioForgeClient() {
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // An anonymous adapter that forwards each register call TelneVioClient makes to the Forge
        // event unchanged.
        TelneVioClient.registerEntityRenderers(new TelneVioClient.EntityRenderers() {
            @Override
            public <T extends Entity> void register(EntityType<? extends T> type,
                                                    EntityRendererProvider<T> factory) {
                event.registerEntityRenderer(type, factory);
            }
        });
        // The same adapter for block entities, carrying the render-state type parameter through to
        // the event.
        TelneVioClient.registerBlockEntityRenderers(new TelneVioClient.BlockEntityRenderers() {
            @Override
            public <T extends BlockEntity, S extends BlockEntityRenderState> void register(
                    BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> factory) {
                event.registerBlockEntityRenderer(type, factory);
            }
        });
    }

    private static void addLayers(EntityRenderersEvent.AddLayers event) {
        // Each player model type has its own renderer, so the layer is added once per type, and
        // the armor stand renderer is handled separately after the loop.
        for (PlayerModelType skin : event.getModelTypes()) {
            addArmorLayer(event.getPlayerRenderer(skin));
        }
        addArmorLayer(event.getEntityRenderer(EntityTypes.ARMOR_STAND));
    }

    // The armor layer needs a humanoid model; raw types bridge the renderer's generics.
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void addArmorLayer(EntityRenderer<?, ?> renderer) {
        // A renderer that is not a LivingEntityRenderer, or whose model is not a HumanoidModel,
        // gets no layer, and a null renderer also fails the instanceof and is skipped.
        if (renderer instanceof LivingEntityRenderer living
                && living.getModel() instanceof HumanoidModel) {
            living.addLayer(new ScpArmorLayer<>((RenderLayerParent) living));
        }
    }

    private static void cameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // The hook gets an Angles built from the event's current values and whatever it holds
        // afterwards is read back, so yaw 90, pitch 10, roll 0 goes in and any values the hook
        // leaves come out.
        ClientHooks.Angles angles = new ClientHooks.Angles(
                event.getPartialTick(), event.getYaw(), event.getPitch(), event.getRoll());
        ClientHooks.cameraAngles(angles);
        // All three angles are written back, so a hook that changes nothing leaves the camera as
        // it was.
        event.setYaw(angles.getYaw());
        event.setPitch(angles.getPitch());
        event.setRoll(angles.getRoll());
    }

    public static void init(BusGroup modBus) {
        // Registered directly during init rather than from an event listener.
        E11SpecialRenderer.register();
        // enqueueWork defers TelneVioClient.init to the main thread, since setup listeners may
        // run off it.
        FMLClientSetupEvent.getBus(modBus).addListener(event -> event.enqueueWork(TelneVioClient::init));

        EntityRenderersEvent.RegisterRenderers.BUS.addListener(TelneVioForgeClient::registerRenderers);
        EntityRenderersEvent.AddLayers.BUS.addListener(TelneVioForgeClient::addLayers);

        RegisterKeyMappingsEvent.BUS.addListener(event -> {
            // Every key that keys() returns is registered with Forge.
            for (KeyMapping key : TelneVioClient.keys()) {
                event.register(key);
            }
        });

        // Notify the client hooks after a resource reload.
        RegisterClientReloadListenersEvent.BUS.addListener(event ->
                event.registerReloadListener(
                        (ResourceManagerReloadListener) resources -> ClientHooks.resourcesReloaded()));

        // Fires on the Post phase of each client tick.
        TickEvent.ClientTickEvent.Post.BUS.addListener(event -> ClientHooks.clientTickEnd());
        ClientPlayerNetworkEvent.LoggingOut.BUS.addListener(event -> ClientHooks.logout());
        ViewportEvent.ComputeCameraAngles.BUS.addListener(TelneVioForgeClient::cameraAngles);

        ViewportEvent.ComputeFov.BUS.addListener(event -> {
            // The FOV is replaced only when the configured FOV is in use, otherwise the event's
            // value stays, and the hook's double result is cast to float for setFOV.
            if (event.usedConfiguredFov()) {
                event.setFOV((float) ClientHooks.fov(event.getFOV(), event.getPartialTick()));
            }
        });
    }
}

/*
 * Client-only entry point that connects the mod's shared client code to NeoForge events. Listeners
 * on the mod bus handle registration-time events: the special model renderer, client setup, entity
 * and block entity renderers, armor layers, key mappings, a resource reload listener and the HUD
 * layer. Listeners on the global NeoForge bus pass per-tick, logout, camera-angle and
 * field-of-view events to ClientHooks. The registration callbacks wrap the event's own methods in
 * TelneVioClient's adapter interfaces, so the shared code never sees NeoForge event types. The
 * constructor only calls init with the mod bus the loader provides.
 */
package com.telnevio.neoforge;

import com.telnevio.TelneVio;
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
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = "telnevio", dist = Dist.CLIENT)
public final class TelneVioNeoForgeClient {
    public TelneVioNeoForgeClient(IEventBus modBus, ModContainer container) {
        init(modBus);
    }

    public static void init(IEventBus modBus) {
        modBus.addListener((RegisterSpecialModelRendererEvent event) ->
                event.register(TelneVio.id("e11"), E11SpecialRenderer.Unbaked.MAP_CODEC));
        // enqueueWork runs TelneVioClient.init on the main thread after the parallel setup phase,
        // not on the thread that delivers the event.
        modBus.addListener((FMLClientSetupEvent event) ->
                event.enqueueWork(TelneVioClient::init));
        modBus.addListener((EntityRenderersEvent.RegisterRenderers event) -> {
            // Anonymous adapters forward each register call from the shared code straight to this
            // event, keeping its generic bounds.
            TelneVioClient.registerEntityRenderers(new TelneVioClient.EntityRenderers() {
                @Override public <T extends Entity> void register(EntityType<? extends T> type,
                        EntityRendererProvider<T> provider) {
                    event.registerEntityRenderer(type, provider);
                }
            });
            TelneVioClient.registerBlockEntityRenderers(new TelneVioClient.BlockEntityRenderers() {
                @Override public <T extends BlockEntity, S extends BlockEntityRenderState> void register(
                        BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider) {
                    event.registerBlockEntityRenderer(type, provider);
                }
            });
        });
        modBus.addListener((EntityRenderersEvent.AddLayers event) -> {
            // Adds the armor layer to the renderer of every player skin type and also to the armor
            // stand renderer.
            for (PlayerModelType skin : event.getSkins()) {
                addArmorLayer(event.getPlayerRenderer(skin));
            }
            addArmorLayer(event.getRenderer(EntityTypes.ARMOR_STAND));
        });
        modBus.addListener((RegisterKeyMappingsEvent event) -> {
            for (KeyMapping key : TelneVioClient.keys()) {
                event.register(key);
            }
        });
        // On every client resource reload, ClientHooks.resourcesReloaded is notified through a
        // listener registered under the geo id.
        modBus.addListener((AddClientReloadListenersEvent event) ->
                event.addListener(TelneVio.id("geo"),
                        (ResourceManagerReloadListener) manager -> ClientHooks.resourcesReloaded()));
        // The HUD is drawn above all other GUI layers, with the frame's partial tick taken from
        // the delta tracker.
        modBus.addListener((RegisterGuiLayersEvent event) ->
                event.registerAboveAll(TelneVio.id("overlay"),
                        (graphics, delta) -> ClientHooks.drawHud(graphics, delta.getGameTimeDeltaPartialTick(false))));
        // Post fires after each client tick has been processed.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> ClientHooks.clientTickEnd());
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> ClientHooks.logout());
        // Angles acts as a mutable holder: ClientHooks may change yaw, pitch or roll, and only the
        // values written back to the event take effect on the camera.
        NeoForge.EVENT_BUS.addListener((ViewportEvent.ComputeCameraAngles event) -> {
            ClientHooks.Angles angles = new ClientHooks.Angles(event.getPartialTick(),
                    event.getYaw(), event.getPitch(), event.getRoll());
            ClientHooks.cameraAngles(angles);
            event.setYaw(angles.getYaw());
            event.setPitch(angles.getPitch());
            event.setRoll(angles.getRoll());
        });
        // ClientHooks.fov gets the current FOV and partial tick and returns the adjusted value,
        // which is narrowed to float for the event.
        NeoForge.EVENT_BUS.addListener((ViewportEvent.ComputeFov event) ->
                event.setFOV((float) ClientHooks.fov(event.getFOV(), event.getPartialTick())));
    }

    /**
     * Adds the layer only when the renderer is a LivingEntityRenderer whose model is a
     * HumanoidModel; other renderers, and a null renderer (instanceof is false), are skipped. The
     * raw RenderLayerParent cast satisfies the layer's generic constructor.
     */
    private static void addArmorLayer(EntityRenderer<?, ?> renderer) {
        if (renderer instanceof LivingEntityRenderer<?, ?, ?> living && living.getModel() instanceof HumanoidModel) {
            living.addLayer(new ScpArmorLayer<>((RenderLayerParent) living));
        }
    }
}

/*
 * Wires the shared client code into Fabric's client-side hooks. It sets the packet sender, starts
 * the common client code, attaches clientbound packet receivers, renderers, an armor layer, key
 * mappings, a resource reload listener, a HUD element and an end-of-tick hook. Receivers only
 * register payload handlers here; their payload types are registered by the common initializer.
 * Logout, reload, HUD drawing and ticking all route into ClientHooks.
 */
package com.telnevio.fabric.client;

import com.telnevio.TelneVio;
import com.telnevio.client.ClientHooks;
import com.telnevio.client.TelneVioClient;
import com.telnevio.client.renderer.E11SpecialRenderer;
import com.telnevio.client.renderer.ScpArmorLayer;
import com.telnevio.network.ModNetwork;
import com.telnevio.platform.Platform;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.entity.EntityTypes;

public class TelneVioFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        E11SpecialRenderer.register();
        // Set before TelneVioClient.init() runs, so the shared client code finds a sender in place
        // from then on.
        Platform.clientSender = ClientPlayNetworking::send;
        TelneVioClient.init();

        // Unlike the serverbound side, each handler here gets only the payload, without a player.
        for (ModNetwork.Clientbound<?> packet : ModNetwork.CLIENTBOUND) clientbound(packet);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ClientHooks.logout());

        // An anonymous class rather than a lambda, because Java cannot implement the interface's
        // generic method with a lambda; it simply forwards each type and provider to Fabric's
        // registry.
        TelneVioClient.registerEntityRenderers(new TelneVioClient.EntityRenderers() {
            @Override
            public <T extends net.minecraft.world.entity.Entity> void register(
                    net.minecraft.world.entity.EntityType<? extends T> type,
                    net.minecraft.client.renderer.entity.EntityRendererProvider<T> provider) {
                EntityRendererRegistry.register(type, provider);
            }
        });
        TelneVioClient.registerBlockEntityRenderers(BlockEntityRenderers::register);

        LivingEntityRenderLayerRegistrationCallback.EVENT.register((entityType, renderer, helper, context) -> {
            // The armor layer is only added to player and armor stand renderers whose model is a
            // HumanoidModel; every other entity type is skipped.
            if ((entityType == EntityTypes.PLAYER || entityType == EntityTypes.ARMOR_STAND)
                    && renderer.getModel() instanceof HumanoidModel) {
                // Raw cast of the renderer to RenderLayerParent so it fits the layer's
                // constructor.
                helper.register(new ScpArmorLayer<>((RenderLayerParent) renderer));
            }
        });

        for (KeyMapping key : TelneVioClient.keys()) KeyMappingHelper.registerKeyMapping(key);

        // A synchronous listener identified by the mod's "geo" id; each client resource reload
        // calls ClientHooks.resourcesReloaded().
        ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).registerReloadListener(
                new SimpleSynchronousResourceReloadListener() {
                    @Override
                    public net.minecraft.resources.Identifier getFabricId() {
                        return TelneVio.id("geo");
                    }

                    @Override
                    public void onResourceManagerReload(net.minecraft.server.packs.resources.ResourceManager manager) {
                        ClientHooks.resourcesReloaded();
                    }
                });

        // Added last, so the overlay draws after the HUD elements registered before it; the
        // partial tick comes from getGameTimeDeltaPartialTick(false).
        HudElementRegistry.addLast(TelneVio.id("overlay"),
                (graphics, delta) -> ClientHooks.drawHud(graphics, delta.getGameTimeDeltaPartialTick(false)));
        ClientTickEvents.END_CLIENT_TICK.register(minecraft -> ClientHooks.clientTickEnd());
    }

    /**
     * Same generic pattern as the common initializer, so the payload's type and the handler's T
     * match.
     */
    private static <T extends CustomPacketPayload> void clientbound(ModNetwork.Clientbound<T> packet) {
        ClientPlayNetworking.registerGlobalReceiver(packet.type(),
                (payload, context) -> packet.handler().accept(payload));
    }
}

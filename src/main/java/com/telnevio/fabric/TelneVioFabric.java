/*
 * Connects the shared mod code to Fabric's server-side hooks. Initialization loads the common
 * config, registers every network payload type, entity attributes, tick, player and lifecycle
 * listeners, and the command tree, all in one pass. Serverbound packets get both a type and a
 * receiver here, while clientbound packets only get their type; their receivers are added by the
 * client initializer.
 */
package com.telnevio.fabric;

import com.telnevio.TelneVio;
import com.telnevio.ScpConfig;
import com.telnevio.command.ScpCommand;
import com.telnevio.network.ModNetwork;
import com.telnevio.registry.ModEntities;
import com.telnevio.system.HorrorEvents;

import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class TelneVioFabric implements ModInitializer {

    /**
     * Resolved against Fabric's config directory on each call, so it is the same path the store
     * reads and later rewrites through the bound saver.
     */
    public static Path commonConfigFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("telnevio-common.toml");
    }

    @Override
    public void onInitialize() {
        TelneVio.init();
        // Runs after TelneVio.init(); after this call ScpConfig.SPEC entries hold file values or
        // defaults, and the file has been rewritten unless reading failed.
        FabricConfigStore.load(ScpConfig.SPEC, commonConfigFile());

        for (ModNetwork.Serverbound<?> packet : ModNetwork.SERVERBOUND) serverbound(packet);
        // Payload types must be registered before any receiver for them, so the client
        // initializer's receivers rely on this loop.
        for (ModNetwork.Clientbound<?> packet : ModNetwork.CLIENTBOUND) clientboundType(packet);

        ModEntities.registerAttributes(FabricDefaultAttributeRegistry::register);

        ServerTickEvents.END_LEVEL_TICK.register(HorrorEvents::onLevelTick);
        // Player ticks are driven from the server tick, once per tick for each player in the
        // player list.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) HorrorEvents.onPlayerTick(player);
        });
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> HorrorEvents.onLogin(handler.player));
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> HorrorEvents.onRespawn(newPlayer));
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register((player, origin, destination) ->
                HorrorEvents.onChangeDimension(player));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> HorrorEvents.onServerStopped());
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                ScpCommand.register(dispatcher));
    }

    /**
     * Generic helper so the wildcard packet's type and codec share one T.
     */
    private static <T extends CustomPacketPayload> void clientboundType(ModNetwork.Clientbound<T> packet) {
        PayloadTypeRegistry.clientboundPlay().register(packet.type(), packet.codec());
    }

    private static <T extends CustomPacketPayload> void serverbound(ModNetwork.Serverbound<T> packet) {
        PayloadTypeRegistry.serverboundPlay().register(packet.type(), packet.codec());
        // Handlers get the decoded payload plus the sending player taken from the networking
        // context.
        ServerPlayNetworking.registerGlobalReceiver(packet.type(),
                (payload, context) -> packet.handler().accept(payload, context.player()));
    }
}

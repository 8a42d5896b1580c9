package com.telnevio;

import com.mojang.authlib.GameProfile;
import com.telnevio.network.ModNetwork;
import com.telnevio.registry.ModAttachments;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;

/** Loads the game with the mod once per test run, as the start does, and makes worlds and connected players. */
public final class TestWorld {
    public static final Path GAME_DIR;
    public static final Path CONFIG_DIR;
    private static int worlds;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("telnevio-game");
            CONFIG_DIR = GAME_DIR.resolve("config");
            Minecraft.getInstance().load(GAME_DIR, new GameProfile(UUID.randomUUID(), "survivor"));
        } catch (IOException | ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private TestWorld() {}

    /** The overworld of a new single-player world's server, which reads the mod's data from the class path. */
    public static ServerLevel overworld() {
        return new IntegratedServer(GAME_DIR.resolve("saves").resolve("world" + ++worlds)).overworld();
    }

    /** A new single-player world that the client opens and joins as the start does; the player on its server, no grace. */
    public static ServerPlayer client() {
        Minecraft.getInstance().startSingleplayer("client" + ++worlds);
        play(null, 1);
        ServerPlayer player = Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayers().get(0);
        ModAttachments.HORROR_STATE.get(player).graceTicks = 0;
        return player;
    }

    /** Runs the client's loop for some ticks, the line typed (or null) on the first; what the player was shown. */
    public static List<String> play(String line, int ticks) {
        return shown(() -> {
            for (int i = 0; i < ticks; i++) {
                Minecraft.getInstance().runTick(i == 0 ? line : null);
            }
        });
    }

    /** What the player was shown (the lines the start prints) while the client did this. */
    public static List<String> shown(Runnable client) {
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        System.setOut(new PrintStream(shown, true, StandardCharsets.UTF_8));
        try {
            client.run();
        } finally {
            System.setOut(out);
        }
        return shown.toString(StandardCharsets.UTF_8).lines().toList();
    }

    /** An entity of the type, made as a structure places one, at x, 64, z in the level. */
    public static <T extends Entity> T spawn(ServerLevel level, EntityType<T> type, double x, double z) {
        T entity = type.create(level, EntitySpawnReason.STRUCTURE);
        entity.snapTo(x, 64, z, 0, 0);
        level.addFreshEntity(entity);
        return entity;
    }

    /** A survival player named survivor, logged in to the level through a connection that keeps what it is sent. */
    public static ServerPlayer player(ServerLevel level) {
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(new GameProfile(UUID.randomUUID(), "survivor"), false);
        ServerPlayer player = new ServerPlayer(level.getServer(), level, cookie.gameProfile(), cookie.clientInformation());
        level.getServer().getPlayerList().placeNewPlayer(new Received(), player, cookie);
        // As in the mod's game tests, no grace period after the login.
        ModAttachments.HORROR_STATE.get(player).graceTicks = 0;
        return player;
    }

    /** Ticks the level as the server does, the given number of times. */
    public static void tick(ServerLevel level, int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick(() -> true);
        }
    }

    /** The mod payloads the player's connection was sent. */
    public static List<CustomPacketPayload> sent(ServerPlayer player) {
        return received(player).stream().filter(ClientboundCustomPayloadPacket.class::isInstance)
                .map(packet -> ((ClientboundCustomPayloadPacket) packet).payload()).toList();
    }

    /** The messages shown to the player, in chat or above the hotbar. */
    public static List<String> messages(ServerPlayer player) {
        return received(player).stream().filter(ClientboundSystemChatPacket.class::isInstance)
                .map(packet -> ((ClientboundSystemChatPacket) packet).content().getString()).toList();
    }

    /** The ids of the sounds played to the player. */
    public static List<String> sounds(ServerPlayer player) {
        return received(player).stream().filter(ClientboundSoundPacket.class::isInstance)
                .map(packet -> ((ClientboundSoundPacket) packet).sound().value().location().toString()).toList();
    }

    /** The server handles the payload as it does one that the player's client sent. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void handle(ServerPlayer player, T payload) {
        ((ModNetwork.Serverbound<T>) ModNetwork.SERVERBOUND.stream().filter(entry -> entry.type().equals(payload.type()))
                .findFirst().orElseThrow()).handler().accept(payload, player);
    }

    private static List<Packet<?>> received(ServerPlayer player) {
        return ((Received) player.connection.getConnection()).packets;
    }

    private static final class Received extends Connection {
        final List<Packet<?>> packets = new ArrayList<>();

        Received() {
            super(PacketFlow.SERVERBOUND);
        }

        @Override
        public void send(Packet<?> packet) {
            packets.add(packet);
        }
    }
}

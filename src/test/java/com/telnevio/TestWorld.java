package com.telnevio;

import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Lifecycle;
import com.telnevio.forge.TelneVioForge;
import com.telnevio.registry.ModAttachments;
import com.telnevio.system.PlayerHorrorState;
import com.telnevio.system.PocketReturn;
import com.telnevio.system.ScpPlayerData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraftforge.fml.ModLoader;

/** Starts the mod once per test run, and makes levels and connected players on stand-ins. */
public final class TestWorld {
    public static final Path CONFIG_DIR;

    static {
        try {
            CONFIG_DIR = Files.createTempDirectory("telnevio-config");
            ModLoader.loadMod(TelneVioForge.class, CONFIG_DIR);
        } catch (IOException | ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private TestWorld() {}

    /**
     * The overworld of a new server, with the other dimensions given (each with a ceiling), whose
     * damage types are loaded as a server loads them.
     */
    @SafeVarargs
    public static ServerLevel overworld(ResourceKey<Level>... others) {
        MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(Registries.DAMAGE_TYPE, Lifecycle.stable());
        DamageTypes.bootstrap(damageTypes);
        Map<ResourceKey<Level>, DimensionType> dimensions = new LinkedHashMap<>();
        dimensions.put(Level.OVERWORLD, new DimensionType(false, -64, 384));
        for (ResourceKey<Level> other : others) {
            dimensions.put(other, new DimensionType(true, 0, 256));
        }
        return new MinecraftServer(new RegistryAccess.ImmutableRegistryAccess(List.of(damageTypes)), dimensions)
                .overworld();
    }

    /** A survival player named survivor, logged in to the level; its mod payloads to the client are kept in {@code sent}. */
    public static Player player(ServerLevel level) {
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(new GameProfile(UUID.randomUUID(), "survivor"), false);
        Player player = new Player(level, cookie);
        Connection connection = new Connection(PacketFlow.SERVERBOUND) {
            @Override
            public void send(Packet<?> packet) {
                if (packet instanceof ClientboundCustomPayloadPacket custom) {
                    player.sent.add(custom.payload());
                }
            }
        };
        level.getServer().getPlayerList().placeNewPlayer(connection, player, cookie);
        // As in the mod's game tests, no grace period after the login.
        ModAttachments.HORROR_STATE.get(player).graceTicks = 0;
        return player;
    }

    /** A server player carrying the data the mod's player mixin adds to every player. */
    public static final class Player extends ServerPlayer implements ScpPlayerData {
        public final List<CustomPacketPayload> sent = new ArrayList<>();
        /** Keys of the messages shown to the player, in chat or above the hotbar. */
        public final List<String> messages = new ArrayList<>();
        private float sanity = 100f;
        private PocketReturn pocketReturn = PocketReturn.NONE;
        private final PlayerHorrorState horrorState = new PlayerHorrorState();

        Player(ServerLevel level, CommonListenerCookie cookie) {
            super(level.getServer(), level, cookie.gameProfile(), cookie.clientInformation());
        }

        @Override public void sendSystemMessage(Component message) { messages.add(message.getString()); }
        @Override public void sendOverlayMessage(Component message) { messages.add(message.getString()); }
        @Override public float telnevio$sanity() { return sanity; }
        @Override public void telnevio$setSanity(float value) { sanity = value; }
        @Override public PocketReturn telnevio$pocketReturn() { return pocketReturn; }
        @Override public void telnevio$setPocketReturn(PocketReturn value) { pocketReturn = value; }
        @Override public PlayerHorrorState telnevio$horrorState() { return horrorState; }
    }
}

/*
 * Registers content through one DeferredRegister per registry key, created on first use, and
 * attaches them all to the mod bus in one pass. It also builds one play-phase payload channel from
 * the packet lists in ModNetwork, and wraps spawn eggs, creative tab ordering and game test
 * detection. Two call orders matter: every register call must come before registerAll, and
 * registerNetwork must run before either send method, since the channel stays null until then.
 */
package com.telnevio.platform;

import com.telnevio.TelneVio;
import com.telnevio.network.ModNetwork;
import com.telnevio.registry.Props;
import com.telnevio.registry.RegEntry;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.gametest.ForgeGameTestHooks;
import net.minecraftforge.network.Channel;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.payload.PayloadFlow;
import net.minecraftforge.network.payload.PayloadProtocol;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * Forge implementation of the loader-specific hooks: registration, networking,
 * spawn eggs, creative tabs and game test detection.
 */
public final class Platform {

    public static final String LOADER = "Forge";

    /**
     * Keyed by registry key. Insertion order is kept, so registerAll attaches the registers in the
     * order their registries were first used.
     */
    private static final Map<ResourceKey<?>, DeferredRegister<?>> REGISTERS = new LinkedHashMap<>();
    /**
     * Null until registerNetwork assigns it, so a send before that throws NullPointerException.
     */
    private static Channel<CustomPacketPayload> channel;

    private Platform() {
    }

    public static <R, T extends R> RegEntry<T> register(ResourceKey<? extends Registry<R>> registry, String path,
            Supplier<T> factory) {
        Supplier<T> keyed = Props.keyed(registry, TelneVio.id(path), factory);
        // The unchecked cast holds because each register is created with the same key it is stored
        // under. Two calls for the same registry share one register.
        DeferredRegister<R> deferred = (DeferredRegister<R>) REGISTERS.computeIfAbsent(registry,
                key -> DeferredRegister.create(registry, "telnevio"));
        RegistryObject<T> object = deferred.register(path, keyed);
        return new RegEntry<T>() {
            @Override
            public T get() {
                return object.get();
            }

            @Override
            public Identifier id() {
                return object.getId();
            }

            @Override
            public Holder<T> holder() {
                // Throws IllegalStateException naming the id instead of handing back an empty
                // result while the object has no holder.
                return object.getHolder().orElseThrow(
                        () -> new IllegalStateException("Registry object not bound yet: " + object.getId()));
            }
        };
    }

    /**
     * Iterates the registers that exist at call time. A register first created by a later register
     * call is never attached to the bus.
     */
    public static void registerAll(BusGroup modBus) {
        REGISTERS.values().forEach(register -> register.register(modBus));
    }

    public static void registerNetwork() {
        // The version string is parsed as an int, so a non-numeric PROTOCOL_VERSION throws
        // NumberFormatException here.
        PayloadProtocol<RegistryFriendlyByteBuf, CustomPacketPayload> builder = ChannelBuilder
                .named(TelneVio.id("main"))
                .networkProtocolVersion(Integer.parseInt(ModNetwork.PROTOCOL_VERSION))
                .payloadChannel()
                .play();
        // Every serverbound packet is added on the serverbound flow before switching to
        // clientbound. The final flow then builds the single channel.
        PayloadFlow<RegistryFriendlyByteBuf, CustomPacketPayload> protocol = builder.serverbound();
        for (ModNetwork.Serverbound<?> packet : ModNetwork.SERVERBOUND) {
            serverbound(protocol, packet);
        }
        protocol = protocol.clientbound();
        for (ModNetwork.Clientbound<?> packet : ModNetwork.CLIENTBOUND) {
            clientbound(protocol, packet);
        }
        channel = protocol.build();
    }

    private static <T extends CustomPacketPayload> void serverbound(
            PayloadFlow<RegistryFriendlyByteBuf, CustomPacketPayload> protocol,
            ModNetwork.Serverbound<T> packet) {
        // The handler runs only when the context has a sending player. A payload without one is
        // dropped with no error.
        protocol.addMain(packet.type(), packet.codec(), (payload, context) -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                packet.handler().accept(payload, player);
            }
        });
    }

    private static <T extends CustomPacketPayload> void clientbound(
            PayloadFlow<RegistryFriendlyByteBuf, CustomPacketPayload> protocol,
            ModNetwork.Clientbound<T> packet) {
        // Clientbound handlers get only the payload, with no player or context.
        protocol.addMain(packet.type(), packet.codec(), (payload, context) -> packet.handler().accept(payload));
    }

    public static void sendToServer(CustomPacketPayload payload) {
        channel.send(payload, PacketDistributor.SERVER.noArg());
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // Sends straight over the player's own connection rather than through a distributor.
        channel.send(payload, player.connection.getConnection());
    }

    /**
     * type.get() is resolved when the item is built, so the entity type must already be registered
     * by then.
     */
    public static Item spawnEgg(RegEntry<? extends EntityType<? extends Mob>> type, int background, int highlight,
            Item.Properties properties) {
        // The colour arguments are not used here.
        return new SpawnEggItem(properties.spawnEgg(type.get()));
    }

    /**
     * With a null id, the tab is placed after vanilla's spawn egg tab. For example, passing
     * another tab's id chains this tab after it instead.
     */
    public static CreativeModeTab.Builder creativeTabBuilder(@Nullable Identifier after) {
        return CreativeModeTab.builder().withTabsBefore(
                after != null ? after : CreativeModeTabs.SPAWN_EGGS.identifier());
    }

    public static boolean isGameTestEnabled() {
        return ForgeGameTestHooks.isGametestEnabled();
    }
}

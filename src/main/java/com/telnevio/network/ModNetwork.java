/*
 * Holds the mod's packet table: each entry ties a payload type to its stream codec and to the
 * handler that runs when the packet arrives, with separate lists for the client and server
 * directions. Serverbound handlers receive the sending ServerPlayer as well as the payload,
 * clientbound ones only the payload. sendTo is the outbound path for packets sent to a single
 * player, delegating to Platform.sendToPlayer.
 */
package com.telnevio.network;

import com.telnevio.system.BlinkSystem;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Custom packet definitions and their handlers. */
public final class ModNetwork {
    public static final String PROTOCOL_VERSION = "5";

    private ModNetwork() {}

    /**
     * The handler gets the player, so each action applies to whoever sent the packet.
     */
    public record Serverbound<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec,
            BiConsumer<T, ServerPlayer> handler) {}

    public record Clientbound<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec,
            Consumer<T> handler) {}

    /**
     * Each clientbound handler only forwards the decoded payload to a client-side class; the CCTV
     * entry unpacks just its camera list before opening the screen.
     */
    public static final List<Clientbound<?>> CLIENTBOUND = List.of(
            new Clientbound<>(HorrorSyncPayload.TYPE, HorrorSyncPayload.STREAM_CODEC,
                    payload -> com.telnevio.client.ClientHorror.receive(payload)),
            new Clientbound<>(AnimTriggerPayload.TYPE, AnimTriggerPayload.STREAM_CODEC,
                    payload -> com.telnevio.client.ClientHorror.triggerAnimation(payload)),
            new Clientbound<>(HitFxPayload.TYPE, HitFxPayload.STREAM_CODEC,
                    payload -> com.telnevio.client.HitFx.receive(payload)),
            new Clientbound<>(CctvOpenPayload.TYPE, CctvOpenPayload.STREAM_CODEC,
                    payload -> com.telnevio.client.CctvScreen.open(payload.cameras())),
            new Clientbound<>(FacilityPayload.TYPE, FacilityPayload.STREAM_CODEC,
                    payload -> com.telnevio.client.ClientFacility.receive(payload))
    );

    public static final List<Serverbound<?>> SERVERBOUND = List.of(
            new Serverbound<>(PlayerActionPayload.TYPE, PlayerActionPayload.STREAM_CODEC, (payload, player) -> {
                // Each action constant maps to one server-side call; any constant not listed falls
                // to the empty default and is ignored.
                switch (payload.action()) {
                    case BLINK_START -> BlinkSystem.setHoldingBlink(player, true);
                    case BLINK_STOP -> BlinkSystem.setHoldingBlink(player, false);
                    case TOGGLE_GOGGLES -> com.telnevio.item.NightVisionGogglesItem.toggle(player);
                    case OPEN_VEST -> com.telnevio.system.TacticalVest.openMenu(player);
                    case TOGGLE_FLASHLIGHT -> com.telnevio.system.TacticalVest.toggleFlashlight(
                            player);
                    case USE_MEDKIT -> com.telnevio.system.TacticalVest.useMedkit(player);
                    default -> {}
                }
            }),
            new Serverbound<>(CctvViewPayload.TYPE, CctvViewPayload.STREAM_CODEC, (payload, player) -> {
                // A watching flag of false ends viewing by passing a null camera, so the camera
                // value in the packet is not used in that case.
                if (payload.watching()) {
                    com.telnevio.system.Cctv.view(player, payload.camera());
                } else {
                    com.telnevio.system.Cctv.view(player, null);
                }
            }),
            new Serverbound<>(FacilityActionPayload.TYPE, FacilityActionPayload.STREAM_CODEC,
                    (payload, player) -> com.telnevio.system.FacilityActions.handle(
                            player, payload))
    );

    public static void sendTo(ServerPlayer player, CustomPacketPayload payload) {
        // A player without a connection gets nothing, and no exception reaches the caller.
        if (player.connection == null) return;
        // Callers get no return value or exception either way, so they must not rely on delivery.
        try {
            com.telnevio.platform.Platform.sendToPlayer(player, payload);
        } catch (RuntimeException ignored) {
            // Send failures are ignored; the packet is dropped.
        }
    }
}

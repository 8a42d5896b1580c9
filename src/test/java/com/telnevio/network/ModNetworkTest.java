/*
 * Checks the mod's channel from both sides. Payloads sent to a player are compared in order with
 * what TestWorld recorded as sent. Payloads meant for the server are encoded and decoded with
 * their registered codec and then passed to their handler. The helper serverbound finds a
 * payload's entry in ModNetwork.SERVERBOUND by its type, and overTheWire uses that entry's codec
 * to write and read the bytes back.
 */
package com.telnevio.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.TestWorld;
import com.telnevio.system.BlinkSystem;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

/** Job 3, payloads: the channel carries each payload through its codec, and the server handles the client's. */
class ModNetworkTest {
    private final ServerPlayer player = TestWorld.player(TestWorld.overworld());

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> ModNetwork.Serverbound<T> serverbound(T payload) {
        // The unchecked cast is needed because the list holds entries for every payload type.
        // orElseThrow fails the test when the payload is not registered as serverbound.
        return (ModNetwork.Serverbound<T>) ModNetwork.SERVERBOUND.stream()
                .filter(entry -> entry.type().equals(payload.type())).findFirst().orElseThrow();
    }

    /** The payload as the server reads it from the bytes the client wrote. */
    private static <T extends CustomPacketPayload> T overTheWire(T payload) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        serverbound(payload).codec().encode(buffer, payload);
        T read = serverbound(payload).codec().decode(buffer);
        // The decode must read every written byte; a codec that writes more than it reads leaves
        // bytes and fails here.
        assertEquals(0, buffer.readableBytes());
        return read;
    }

    @Test
    void payloadsSentToAPlayerArriveAsTheyWereSentAndOnesOfTheWrongWayAreDropped() {
        // The dimension change is posted first; the expected list starts with the HitFxPayload it
        // sends.
        PlayerEvent.PlayerChangedDimensionEvent.BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
        List<CustomPacketPayload> payloads = List.of(
                new AnimTriggerPayload(7, "main", "rage"),
                new CctvOpenPayload(List.of(new BlockPos(1, -2, 3), new BlockPos(-40, 70, 9))),
                new FacilityPayload("lockdown", new BlockPos(5, 6, 7), -1, 300),
                new HorrorSyncPayload(42.5f, -1, 180, true, false, true));
        payloads.forEach(payload -> ModNetwork.sendTo(player, payload));
        // This payload goes the other way, from client to server, so sendTo drops it and it is
        // missing from the expected list.
        ModNetwork.sendTo(player, new PlayerActionPayload(PlayerActionPayload.Action.BLINK_START));

        List<CustomPacketPayload> expected = new ArrayList<>(List.of(new HitFxPayload(-1, "", "teleport", false)));
        expected.addAll(payloads);
        // Compared as a list, so both the order and the equality of each record count.
        assertEquals(expected, TestWorld.sent(player));
    }

    @Test
    void blinkKeyPayloadsFromTheClientHoldAndReleaseTheEyes() {
        PlayerActionPayload start = overTheWire(new PlayerActionPayload(PlayerActionPayload.Action.BLINK_START));
        serverbound(start).handler().accept(start, player);
        assertTrue(BlinkSystem.eyesClosed(player));

        // An action index the server does not know wraps onto a known one instead of failing.
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        buffer.writeVarInt(-5);
        PlayerActionPayload stop = PlayerActionPayload.STREAM_CODEC.decode(buffer);
        // The test fixes only where −5 ends up, on BLINK_STOP, and not how the index is wrapped.
        assertEquals(PlayerActionPayload.Action.BLINK_STOP, stop.action());
        serverbound(stop).handler().accept(stop, player);
        assertFalse(BlinkSystem.eyesClosed(player));
    }

    @Test
    void theOtherClientPayloadsReadBackAsWritten() {
        // Negative, large and −1 values check that signed numbers survive the codec.
        CctvViewPayload view = new CctvViewPayload(new BlockPos(-3, 12, 3000), true);
        FacilityActionPayload action = new FacilityActionPayload("warhead_arm", new BlockPos(8, -60, 2), 4, -1);
        assertEquals(view, overTheWire(view));
        assertEquals(action, overTheWire(action));
    }
}

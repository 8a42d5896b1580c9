/*
 * Sends one of the six actions as its enum ordinal in a varint.
 */
package com.telnevio.network;

import com.telnevio.TelneVio;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A discrete action performed by the player: client sends it, server executes. */
public record PlayerActionPayload(Action action) implements CustomPacketPayload {

    /**
     * The wire value is the ordinal, so reordering or inserting constants changes what a given
     * number means; both ends need the same list.
     */
    public enum Action {
        BLINK_START, BLINK_STOP, TOGGLE_GOGGLES, OPEN_VEST, TOGGLE_FLASHLIGHT, USE_MEDKIT
    }

    public static final Type<PlayerActionPayload> TYPE = new Type<>(TelneVio.id("player_action"));

    /**
     * floorMod wraps any received number into range, so 7 becomes index 1 (BLINK_STOP) and -1
     * becomes 5 (USE_MEDKIT); an out-of-range value never throws.
     */
    public static final StreamCodec<FriendlyByteBuf, PlayerActionPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeVarInt(p.action().ordinal()),
            buf -> new PlayerActionPayload(Action.values()[Math.floorMod(buf.readVarInt(), Action.values().length)]));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

/*
 * Encodes the attacker's network id, two descriptive strings and a fatal flag, and reads them back
 * in the same order.
 */
package com.telnevio.network;

import com.telnevio.TelneVio;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Tells a player something hit them: where it came from and what. */
public record HitFxPayload(int attackerId, String attackerType, String cause, boolean fatal)
        implements CustomPacketPayload {

    public static final Type<HitFxPayload> TYPE = new Type<>(TelneVio.id("hit_fx"));

    public static final StreamCodec<FriendlyByteBuf, HitFxPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.attackerId());
                // No length cap is passed here, so writeUtf and readUtf both use the buffer's
                // default maximum string length, and the two sides agree.
                buf.writeUtf(p.attackerType());
                buf.writeUtf(p.cause());
                buf.writeBoolean(p.fatal());
            },
            buf -> new HitFxPayload(buf.readVarInt(), buf.readUtf(), buf.readUtf(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

/*
 * Packs a snapshot of sanity, blink timing and three flags into one payload. The codec writes a
 * float, two varints and three booleans, and the reader must take them back in exactly that
 * sequence because the fields carry no tags.
 */
package com.telnevio.network;

import com.telnevio.TelneVio;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Full state of a player's horror system. */
public record HorrorSyncPayload(float sanity, int blinkTimer, int blinkInterval, boolean eyesClosed,
                                boolean blinkActive, boolean breach)
        implements CustomPacketPayload {

    public static final Type<HorrorSyncPayload> TYPE = new Type<>(TelneVio.id("horror_sync"));

    public static final StreamCodec<FriendlyByteBuf, HorrorSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeFloat(p.sanity());
                // Varints stay compact for small non-negative timer values; a negative value still
                // encodes but takes five bytes.
                buf.writeVarInt(p.blinkTimer());
                buf.writeVarInt(p.blinkInterval());
                buf.writeBoolean(p.eyesClosed());
                buf.writeBoolean(p.blinkActive());
                buf.writeBoolean(p.breach());
            },
            buf -> new HorrorSyncPayload(buf.readFloat(), buf.readVarInt(), buf.readVarInt(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

/*
 * Identifies an entity by network id together with a controller name and an animation name, sent
 * as a varint followed by two length-capped UTF strings and read back in that order.
 */
package com.telnevio.network;

import com.telnevio.TelneVio;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record AnimTriggerPayload(int entityId, String controller, String animation) implements CustomPacketPayload {

    public static final Type<AnimTriggerPayload> TYPE = new Type<>(TelneVio.id("anim_trigger"));

    public static final StreamCodec<FriendlyByteBuf, AnimTriggerPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.entityId());
                // The 64 and 128 limits match on write and read; a longer string fails to encode
                // or decode rather than being truncated.
                buf.writeUtf(p.controller(), 64);
                buf.writeUtf(p.animation(), 128);
            },
            buf -> new AnimTriggerPayload(buf.readVarInt(), buf.readUtf(64), buf.readUtf(128)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

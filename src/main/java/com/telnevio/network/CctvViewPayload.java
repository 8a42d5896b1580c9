/*
 * Encodes a camera block position followed by a watching flag, in a fixed order, under the
 * cctv_view type.
 */
package com.telnevio.network;

import com.telnevio.TelneVio;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client-sent: switch the view to a camera or stop watching. */
public record CctvViewPayload(BlockPos camera, boolean watching) implements CustomPacketPayload {

    public static final Type<CctvViewPayload> TYPE = new Type<>(TelneVio.id("cctv_view"));

    public static final StreamCodec<FriendlyByteBuf, CctvViewPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBlockPos(p.camera());
                // The position is encoded even when watching is false, so the reader always
                // consumes both fields in this order.
                buf.writeBoolean(p.watching());
            },
            buf -> new CctvViewPayload(buf.readBlockPos(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

/*
 * Carries a named facility action, a block position and two integer arguments from client to
 * server; ModNetwork hands each decoded instance, with the sending player, to
 * FacilityActions.handle.
 */
package com.telnevio.network;

import com.telnevio.TelneVio;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client -> server facility control trigger. */
public record FacilityActionPayload(String action, BlockPos pos, int a, int b)
        implements CustomPacketPayload {
    public static final Type<FacilityActionPayload> TYPE =
            new Type<>(TelneVio.id("facility_action"));

    /**
     * The writer and the reader must keep the same order (string, position, int, int); a mismatch
     * on one side would shift every later field.
     */
    public static final StreamCodec<FriendlyByteBuf, FacilityActionPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUtf(payload.action);
                buf.writeBlockPos(payload.pos);
                buf.writeInt(payload.a);
                buf.writeInt(payload.b);
            },
            buf -> new FacilityActionPayload(buf.readUtf(), buf.readBlockPos(), buf.readInt(), buf.readInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

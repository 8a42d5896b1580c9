/*
 * Carries the same four fields as the serverbound facility action, but from server to client,
 * where ModNetwork passes each decoded instance to ClientFacility.receive.
 */
package com.telnevio.network;

import com.telnevio.TelneVio;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server -> client facility state. */
public record FacilityPayload(String action, BlockPos pos, int a, int b)
        implements CustomPacketPayload {
    /**
     * The "facility" id, distinct from "facility_action", is what tells the two identically laid
     * out payloads apart.
     */
    public static final Type<FacilityPayload> TYPE = new Type<>(TelneVio.id("facility"));

    public static final StreamCodec<FriendlyByteBuf, FacilityPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUtf(payload.action);
                buf.writeBlockPos(payload.pos);
                buf.writeInt(payload.a);
                buf.writeInt(payload.b);
            },
            buf -> new FacilityPayload(buf.readUtf(), buf.readBlockPos(), buf.readInt(), buf.readInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

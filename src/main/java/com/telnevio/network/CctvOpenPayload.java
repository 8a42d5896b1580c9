package com.telnevio.network;

import com.telnevio.TelneVio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Opens the CCTV screen on the client with the positions of the cameras to show (at most 64 are read). */
public record CctvOpenPayload(List<BlockPos> cameras) implements CustomPacketPayload {

    public static final Type<CctvOpenPayload> TYPE = new Type<>(TelneVio.id("cctv_open"));
    private static final int MAX_CAMERAS = 64;

    public static final StreamCodec<FriendlyByteBuf, CctvOpenPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The count comes before the positions; the reader reads them in this order.
                int n = Math.min(p.cameras().size(), MAX_CAMERAS);
                buf.writeVarInt(n);
                p.cameras().subList(0, n).forEach(buf::writeBlockPos);
            },
            buf -> {
                // Both sides are capped at MAX_CAMERAS, so a list of 70 is sent and reads back
                // as 64.
                int n = Math.min(buf.readVarInt(), MAX_CAMERAS);
                List<BlockPos> cams = new ArrayList<>();
                for (int i = 0; i < n; i++) cams.add(buf.readBlockPos());
                return new CctvOpenPayload(cams);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

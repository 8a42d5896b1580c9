// Stand-in for Forge's PayloadFlow: adds the payloads of one direction, each with its codec and handler, then
// builds the channel.
package net.minecraftforge.network.payload;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.Channel;

public class PayloadFlow<B extends FriendlyByteBuf, P extends CustomPacketPayload> {
    private final Identifier name;
    private final PacketFlow direction;
    private final Map<Identifier, Channel.Payload<B, ? extends P>> payloads;

    PayloadFlow(Identifier name, PacketFlow direction) {
        this(name, direction, new LinkedHashMap<>());
    }

    private PayloadFlow(Identifier name, PacketFlow direction,
            Map<Identifier, Channel.Payload<B, ? extends P>> payloads) {
        this.name = name;
        this.direction = direction;
        this.payloads = payloads;
    }

    public <T extends P> PayloadFlow<B, P> addMain(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec,
            BiConsumer<T, CustomPayloadEvent.Context> handler) {
        if (payloads.containsKey(type.id())) {
            throw new IllegalArgumentException("Payload " + type.id() + " is already added");
        }
        // The handler is stored exactly as given. Forge's addMain instead wraps it, so that it
        // runs as work queued on the main thread through the context and the packet is marked
        // handled.
        payloads.put(type.id(), new Channel.Payload<>(direction, codec, handler));
        return this;
    }

    public PayloadFlow<B, P> clientbound() {
        return new PayloadFlow<>(name, PacketFlow.CLIENTBOUND, payloads);
    }

    public Channel<P> build() {
        return new Channel<>(name, Map.copyOf(payloads));
    }
}

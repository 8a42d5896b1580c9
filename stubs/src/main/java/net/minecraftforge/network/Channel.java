// Stand-in for Forge's Channel: sends a payload by really encoding it with its codec into a buffer over netty and
// decoding it as the other side would; the decoded payload goes in a custom payload packet to the player's connection,
// or to the server through the client's connection (without one, to the payload's handler with no sender). The side
// that receives it hands it to the handler of its channel (receive).
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class Channel<T extends CustomPacketPayload> {
    public record Payload<B extends FriendlyByteBuf, V>(PacketFlow direction, StreamCodec<? super B, V> codec,
            BiConsumer<V, CustomPayloadEvent.Context> handler) {
    }

    private static final List<Channel<?>> CHANNELS = new CopyOnWriteArrayList<>();

    private final Identifier name;
    private final Map<Identifier, ? extends Payload<?, ? extends T>> payloads;

    public Channel(Identifier name, Map<Identifier, ? extends Payload<?, ? extends T>> payloads) {
        this.name = name;
        this.payloads = payloads;
        CHANNELS.add(this);
    }

    public void send(T msg, PacketDistributor.PacketTarget target) {
        Payload<RegistryFriendlyByteBuf, T> payload = payload(msg, target.direction());
        if (target.connection() != null) {
            target.connection().send(new ServerboundCustomPayloadPacket(roundTrip(payload, msg)));
        } else {
            payload.handler().accept(roundTrip(payload, msg), new CustomPayloadEvent.Context(null));
        }
    }

    /** A payload that arrived in the given direction, handed to the handler of the channel that has it. */
    @SuppressWarnings("unchecked")
    public static <P extends CustomPacketPayload> void receive(P msg, PacketFlow direction,
            CustomPayloadEvent.Context context) {
        for (Channel<?> channel : CHANNELS) {
            Payload<?, ?> payload = channel.payloads.get(msg.type().id());
            if (payload != null && payload.direction() == direction) {
                ((Payload<?, P>) payload).handler().accept(msg, context);
                return;
            }
        }
        throw new IllegalArgumentException("No channel has the " + direction + " payload " + msg.type().id());
    }

    public void send(T msg, Connection connection) {
        connection.send(new ClientboundCustomPayloadPacket(roundTrip(payload(msg, PacketFlow.CLIENTBOUND), msg)));
    }

    @SuppressWarnings("unchecked")
    private Payload<RegistryFriendlyByteBuf, T> payload(T msg, PacketFlow direction) {
        Payload<?, ?> payload = payloads.get(msg.type().id());
        if (payload == null || payload.direction() != direction) {
            throw new IllegalArgumentException("Payload " + msg.type().id() + " is not a " + direction
                    + " payload of channel " + name);
        }
        return (Payload<RegistryFriendlyByteBuf, T>) payload;
    }

    private T roundTrip(Payload<RegistryFriendlyByteBuf, T> payload, T msg) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(),
                new RegistryAccess.ImmutableRegistryAccess(BuiltInRegistries.REGISTRY.stream().toList()));
        try {
            payload.codec().encode(buffer, msg);
            T decoded = payload.codec().decode(buffer);
            if (buffer.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + msg.type().id() + " left " + buffer.readableBytes()
                        + " bytes unread");
            }
            return decoded;
        } finally {
            buffer.release();
        }
    }
}

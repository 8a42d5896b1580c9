// Stand-in for Forge's PayloadProtocol: a payload channel's protocol, before its payloads are added.
package net.minecraftforge.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class PayloadProtocol<B extends FriendlyByteBuf, P extends CustomPacketPayload> {
    private final Identifier name;

    public PayloadProtocol(Identifier name) {
        this.name = name;
    }

    public PayloadProtocol<RegistryFriendlyByteBuf, P> play() {
        return new PayloadProtocol<>(name);
    }

    /**
     * This stub offers only the serverbound flow, unlike Forge's protocol, which also offers
     * clientbound and bidirectional flows.
     */
    public PayloadFlow<B, P> serverbound() {
        return new PayloadFlow<>(name, PacketFlow.SERVERBOUND);
    }
}

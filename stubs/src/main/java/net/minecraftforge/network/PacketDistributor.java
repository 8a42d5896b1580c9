// Stand-in for Forge's PacketDistributor: where a payload goes; only the server is used.
package net.minecraftforge.network;

import net.minecraft.network.protocol.PacketFlow;

public class PacketDistributor<T> {
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(PacketFlow.SERVERBOUND);

    private final PacketFlow direction;

    private PacketDistributor(PacketFlow direction) {
        this.direction = direction;
    }

    public PacketTarget noArg() {
        return new PacketTarget(direction);
    }

    public record PacketTarget(PacketFlow direction) {
    }
}

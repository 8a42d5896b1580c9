// Stand-in for Forge's PacketDistributor: where a payload goes; only the server is used, reached through the client's
// connection (none while the client is in no world).
package net.minecraftforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;

public class PacketDistributor<T> {
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(PacketFlow.SERVERBOUND);

    private final PacketFlow direction;

    private PacketDistributor(PacketFlow direction) {
        this.direction = direction;
    }

    public PacketTarget noArg() {
        var listener = Minecraft.getInstance().getConnection();
        return new PacketTarget(direction, listener == null ? null : listener.getConnection());
    }

    public record PacketTarget(PacketFlow direction, Connection connection) {
    }
}

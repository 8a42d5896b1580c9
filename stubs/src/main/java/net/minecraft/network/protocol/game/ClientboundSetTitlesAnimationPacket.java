// Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket: keeps the title fade and stay times in ticks; nothing is sent.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet<ClientGamePacketListener> {
}

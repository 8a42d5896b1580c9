// Stand-in for Minecraft's ClientGamePacketListener: the client side of the game connection; no handling here.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.common.ClientCommonPacketListener;

public interface ClientGamePacketListener extends ClientCommonPacketListener {
}

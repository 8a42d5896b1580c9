// Stand-in for Minecraft's ClientboundContainerSetContentPacket: the items of a container the player has open, as
// objects; container 0 is the player's own inventory, in its slot order (worn armour and offhand last).
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public record ClientboundContainerSetContentPacket(int containerId, List<ItemStack> items)
        implements Packet<ClientGamePacketListener> {
}

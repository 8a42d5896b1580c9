// Stand-in for Minecraft's ServerboundContainerClickPacket: a click on a slot of the open menu (slot, button, kind);
// the client sends no prediction of the slots.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.ClickType;

public record ServerboundContainerClickPacket(int containerId, int slotNum, int buttonNum, ClickType clickType)
        implements Packet<PacketListener> {
}

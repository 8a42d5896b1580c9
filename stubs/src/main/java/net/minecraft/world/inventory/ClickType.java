// Stand-in for Minecraft's ClickType: how a slot was clicked (a plain click, or with shift to move the stack across).
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE
}

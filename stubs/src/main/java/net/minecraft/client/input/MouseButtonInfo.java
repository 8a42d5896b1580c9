// Stand-in for Minecraft's MouseButtonInfo: a mouse button (0 left, 1 right) and the modifier keys held (1 is shift).
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}

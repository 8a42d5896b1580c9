// Stand-in for Minecraft's MouseButtonEvent: where a mouse button was pressed, which one, and the modifier keys held.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() {
        return buttonInfo.button();
    }

    public boolean hasShiftDown() {
        return (buttonInfo.modifiers() & 1) != 0;
    }
}

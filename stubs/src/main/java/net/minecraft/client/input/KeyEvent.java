// Stand-in for Minecraft's KeyEvent: the code of the key pressed or released.
package net.minecraft.client.input;

public record KeyEvent(int key) {
}

// Stand-in for Minecraft's ChatComponent: the chat; each message added is printed, as the game logs it.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    public void addMessage(Component message) {
        System.out.println("[chat] " + Minecraft.getInstance().font.plainText(message));
    }
}

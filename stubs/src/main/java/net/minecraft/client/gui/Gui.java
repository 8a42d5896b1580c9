// Stand-in for Minecraft's client GUI: keeps the HUD, the chat and the open screen, telling a screen when it is opened
// (sized to the GUI of the default window, 854 by 480 at scale 2) and when it is removed; what is shown above the
// hotbar and as titles, and each screen opened, is printed.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class Gui {
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;

    public final Hud hud = new Hud();
    private final ChatComponent chat = new ChatComponent();
    private Screen screen;

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
            System.out.println("[screen] closed " + this.screen.getClass().getSimpleName());
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(WIDTH, HEIGHT);
            System.out.println("[screen] opened " + screen.getClass().getSimpleName() + ": "
                    + Minecraft.getInstance().font.plainText(screen.getTitle()));
        }
    }

    public ChatComponent getChat() {
        return chat;
    }

    public void setOverlayMessage(Component message, boolean animateColor) {
        System.out.println("[overlay] " + Minecraft.getInstance().font.plainText(message));
    }

    public void setTitle(Component title) {
        System.out.println("[title] " + Minecraft.getInstance().font.plainText(title));
    }

    public void setSubtitle(Component subtitle) {
        System.out.println("[subtitle] " + Minecraft.getInstance().font.plainText(subtitle));
    }
}

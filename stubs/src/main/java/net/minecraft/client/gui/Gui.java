// Stand-in for Minecraft's client GUI: keeps the HUD and the open screen, telling a screen when it is opened
// (sized to the absent window, 0 by 0) and when it is removed.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public final Hud hud = new Hud();
    private Screen screen;

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(0, 0);
        }
    }
}

// Stand-in for Minecraft's Hud: keeps whether it is hidden; extracts nothing to draw.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class Hud {
    private boolean hidden;

    public boolean isHidden() {
        return hidden;
    }

    public void toggle() {
        hidden = !hidden;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
    }
}

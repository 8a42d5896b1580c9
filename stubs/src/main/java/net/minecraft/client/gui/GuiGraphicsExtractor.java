// Stand-in for Minecraft's GuiGraphicsExtractor: keeps what a frame draws (text, fills, and blits by texture id) on a
// GUI the size of the default window's; nothing is rendered.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    private final List<String> drawn = new ArrayList<>();
    private int fills;

    public int guiWidth() {
        return Gui.WIDTH;
    }

    public int guiHeight() {
        return Gui.HEIGHT;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        fills++;
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width,
            int height, int uWidth, int vHeight, int textureWidth, int textureHeight, int color) {
        drawn.add(texture.toString());
    }

    public void text(Font font, String text, int x, int y, int color) {
        drawn.add('"' + text + '"');
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, font.plainText(text), x, y, color);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        text(font, font.plainText(text), x, y, color);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        drawn.add('"' + String.valueOf(text) + '"');
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, font.plainText(text), x, y, color);
    }

    /** The text and texture ids drawn, in order, and how many fills. */
    public String drawn() {
        return drawn.isEmpty() && fills == 0 ? "nothing" : String.join(", ", drawn) + (drawn.isEmpty() ? "" : "; ")
                + fills + " fills";
    }
}

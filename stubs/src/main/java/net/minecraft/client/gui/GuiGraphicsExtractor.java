// Stand-in for Minecraft's GuiGraphicsExtractor: drawing calls do nothing; there is no window, so the GUI is 0 by 0.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    public int guiWidth() {
        return 0;
    }

    public int guiHeight() {
        return 0;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width,
            int height, int uWidth, int vHeight, int textureWidth, int textureHeight, int color) {
    }

    public void text(Font font, String text, int x, int y, int color) {
    }

    public void text(Font font, Component text, int x, int y, int color) {
    }

    public void text(Font font, Component text, int x, int y, int color, boolean dropShadow) {
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
    }
}

// Stand-in for Minecraft's Font: no glyphs are loaded, so text measures 0 wide and splits into no lines.
package net.minecraft.client.gui;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public int width(String text) {
        return 0;
    }

    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        return List.of();
    }
}

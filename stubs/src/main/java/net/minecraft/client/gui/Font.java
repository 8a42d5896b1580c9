// Stand-in for Minecraft's Font: no glyphs are loaded, so text measures 0 wide and splits into no lines; the plain
// text of a component is its literal text or, with no language files, its translation key followed by its arguments.
package net.minecraft.client.gui;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public int width(String text) {
        return 0;
    }

    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        return List.of();
    }

    public String plainText(Component component) {
        StringBuilder text = new StringBuilder();
        if (component.getContents() instanceof TranslatableContents translatable) {
            text.append(translatable.getKey());
            if (translatable.getArgs().length > 0) {
                text.append(Arrays.stream(translatable.getArgs())
                        .map(arg -> arg instanceof Component argument ? plainText(argument) : String.valueOf(arg))
                        .collect(Collectors.joining(", ", "(", ")")));
            }
        } else if (component.getContents() instanceof PlainTextContents plain) {
            text.append(plain.text());
        }
        component.getSiblings().forEach(sibling -> text.append(plainText(sibling)));
        return text.toString();
    }
}

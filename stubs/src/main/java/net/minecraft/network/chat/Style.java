// Stand-in for Minecraft's Style: keeps the colour and the bold and italic flags set by formatting codes.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

public record Style(@Nullable ChatFormatting color, boolean bold, boolean italic) {
    public static final Style EMPTY = new Style(null, false, false);

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> new Style(color, true, italic);
            case ITALIC -> new Style(color, bold, true);
            default -> new Style(format, bold, italic);
        };
    }
}

// Stand-in for Minecraft's SignText: keeps a sign face's lines (plain and filtered), colour and glow.
package net.minecraft.world.level.block.entity;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

public class SignText {
    private final List<Component> messages;
    private final List<Component> filteredMessages;
    /**
     * Kept but never exposed here; Minecraft's SignText has a getColor getter.
     */
    private final DyeColor color;
    private final boolean hasGlowingText;

    public SignText(List<Component> messages, List<Component> filteredMessages, DyeColor color, boolean hasGlowingText) {
        this.messages = List.copyOf(messages);
        this.filteredMessages = List.copyOf(filteredMessages);
        this.color = color;
        this.hasGlowingText = hasGlowingText;
    }

    public Component getMessage(int index, boolean filtered) {
        return (filtered ? filteredMessages : messages).get(index);
    }

    public boolean hasGlowingText() {
        return hasGlowingText;
    }
}

package com.telnevio.item;

import com.telnevio.compat.TooltipList;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * Keycard with a clearance level; levels above 5 are shown as the O5 card. The level picks the
 * tooltip colour and description.
 */
public class KeycardItem extends Item {

    /**
     * Indexed by level - 1: level 1 is white and level 6 dark red, so levels must stay within 1 to
     * 6.
     */
    private static final ChatFormatting[] COLORS = {
            ChatFormatting.WHITE, ChatFormatting.YELLOW, ChatFormatting.GOLD,
            ChatFormatting.RED, ChatFormatting.DARK_PURPLE, ChatFormatting.DARK_RED
    };

    private final int level;

    public KeycardItem(int level, Item.Properties properties) {
        super(properties);
        this.level = level;
    }

    /** Clearance level for permission checks in mechanisms. */
    public int clearance() {
        return level;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> out, TooltipFlag flag) {
        List<Component> tooltip = new TooltipList(out);
        // Above 5 the title shows the O5 text with no number.
        MutableComponent title = level > 5
                ? Component.translatable("tooltip.telnevio.keycard.o5_level")
                : Component.translatable("tooltip.telnevio.keycard.level", level);
        tooltip.add(title.withStyle(COLORS[level - 1]));
        // The description key takes the raw level, e.g. level 3 reads
        // "tooltip.telnevio.keycard.3".
        tooltip.add(Component.translatable("tooltip.telnevio.keycard." + level)
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}

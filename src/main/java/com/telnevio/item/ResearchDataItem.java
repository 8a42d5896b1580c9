/*
 * A stackable item with no use behaviour that only adds one gray translated tooltip line. It also
 * exposes the public constant REQUISITION_COST, which this class never reads.
 */
package com.telnevio.item;

import com.telnevio.compat.TooltipList;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/** Research Data — stackable item with a descriptive tooltip. */
public class ResearchDataItem extends Item {

    /**
     * A public value of 4 that no method in this class uses.
     */
    public static final int REQUISITION_COST = 4;

    /**
     * Stacks to 64, unlike the single-stack tools.
     */
    public ResearchDataItem(Properties props) {
        super(props.stacksTo(64));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay display,
                                Consumer<Component> out, TooltipFlag flag) {
        List<Component> lines = new TooltipList(out);
        lines.add(Component.translatable("tooltip.telnevio.research_data").withStyle(ChatFormatting.GRAY));
    }
}

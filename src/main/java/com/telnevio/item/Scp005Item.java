package com.telnevio.item;

import com.telnevio.Compat;
import com.telnevio.compat.TooltipList;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * SCP-005: works as a level-5 keycard and loses one point of durability each time it is worn down.
 */
public class Scp005Item extends KeycardItem {
    public Scp005Item(Properties properties) {
        // Passes clearance level 5 to KeycardItem.
        super(5, properties);
    }

    /** Damages the held SCP-005 by one point, unless the player is in creative. */
    public static void wear(ItemStack stack, Player player, InteractionHand hand) {
        // Callers may pass any stack; stacks that are not SCP-005, and creative players, are left
        // untouched.
        if (stack.getItem() instanceof Scp005Item && !player.isCreative()) {
            // The damage goes to the slot of the hand holding the card.
            Compat.damageTool(stack, 1, player, hand == InteractionHand.MAIN_HAND
                    ? EquipmentSlot.MAINHAND
                    : EquipmentSlot.OFFHAND);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        List<Component> tooltip = new TooltipList(out);
        tooltip.add(Component.translatable("tooltip.telnevio.scp005").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}

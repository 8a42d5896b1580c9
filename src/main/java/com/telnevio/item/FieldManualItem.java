/*
 * Right-clicking the field manual sends a "guide" FacilityPayload to that player through
 * ModNetwork. ENTRIES is a public fixed list of guide topic keys; nothing in this class reads it.
 * The item stacks to 1 and adds one gray tooltip line.
 */
package com.telnevio.item;

import com.telnevio.compat.TooltipList;
import com.telnevio.network.FacilityPayload;
import com.telnevio.network.ModNetwork;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/** Field manual — right-click for the how-to guide. */
public class FieldManualItem extends Item {

    /**
     * Twenty keys in a fixed order; the array is public and static, so code outside this class can
     * index it.
     */
    public static final String[] ENTRIES = {
            "intro", "doors", "console", "ventilation", "scp008", "fuses", "blackout",
            "flashlight", "pa", "warhead", "scp079", "drone", "amnestics", "traces",
            "ducts", "infected", "sanity", "mtf", "scp372", "scp0871"};

    public FieldManualItem(Properties props) {
        super(props.stacksTo(1));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only a ServerPlayer can be the target of ModNetwork.sendTo, so the client sends nothing.
        if (player instanceof ServerPlayer sp) {
            // Apart from the "guide" string, the payload carries only BlockPos.ZERO and two zeros.
            ModNetwork.sendTo(sp, new FacilityPayload("guide", BlockPos.ZERO, 0, 0));
        }
        // SUCCESS is returned on both sides, including when no payload was sent.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay display,
                                Consumer<Component> out, TooltipFlag flag) {
        List<Component> lines = new TooltipList(out);
        lines.add(Component.translatable("tooltip.telnevio.field_manual").withStyle(ChatFormatting.GRAY));
    }
}

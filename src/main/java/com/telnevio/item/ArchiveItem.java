/*
 * One item class serves two roles chosen by the binder flag. As a binder it stacks to 1 and
 * right-click calls ScpArchive.open. As a document it stacks to 16 and right-click calls
 * ScpArchive.file, then Compat.consume on the held stack. The tooltip uses the same flag to choose
 * its translation key.
 */
package com.telnevio.item;

import com.telnevio.Compat;
import com.telnevio.compat.TooltipList;
import com.telnevio.system.ScpArchive;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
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

/**
 * Foundation Archive (binder) and SCP Document (file-able sheet):
 * right-click opens the SCP Archive, or files the document into it.
 */
public class ArchiveItem extends Item {

    /**
     * Fixed at construction; use and appendHoverText both branch on it, so one instance keeps a
     * single role.
     */
    private final boolean binder;

    public ArchiveItem(boolean binder, Properties props) {
        super(props.stacksTo(binder ? 1 : 16));
        this.binder = binder;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // Archive calls need a ServerPlayer, so on the client nothing happens apart from returning
        // SUCCESS.
        if (player instanceof ServerPlayer sp) {
            if (binder) {
                ScpArchive.open(sp);
            } else {
                ScpArchive.file(sp);
                // The document is consumed only after ScpArchive.file has run, with a count of 1
                // from the held stack.
                Compat.consume(held, 1, player); // file it
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay display,
                                Consumer<Component> out, TooltipFlag flag) {
        // The translatable line is added through a TooltipList wrapped around the consumer.
        List<Component> lines = new TooltipList(out);
        lines.add(Component.translatable(binder
                ? "tooltip.telnevio.foundation_archive" : "tooltip.telnevio.scp_document")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}

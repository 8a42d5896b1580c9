/*
 * Programs keycard readers. useOn accepts only a KeycardReaderBlock clicked by a non-null player,
 * and runs program on the server side only. program reads the player's best clearance from
 * clearanceOf and compares it with the reader's LEVEL. It then either plays the deny sound with a
 * red message, or steps the level, plays the accept sound and shows a yellow message. The step
 * wraps within 1 to the player's clearance.
 */
package com.telnevio.item;

import com.telnevio.Compat;
import com.telnevio.compat.TooltipList;
import com.telnevio.registry.ModSounds;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Clearance programmer — used on a keycard reader to cycle its required clearance
 * (1→2→…→max→1→…), up to the highest keycard clearance you carry.
 */
public class ClearanceProgrammerItem extends Item {

    public ClearanceProgrammerItem(Properties props) {
        super(props.stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockState state = level.getBlockState(ctx.getClickedPos());
        // PASS lets other handlers act when the block is not a reader or there is no player to
        // check clearance against.
        if (!(state.getBlock() instanceof com.telnevio.block.KeycardReaderBlock)
                || ctx.getPlayer() == null) return InteractionResult.PASS;
        // Only the server changes the block state; the client returns the result from
        // Compat.success so the interaction still counts as handled there.
        if (!level.isClientSide()) program(level, ctx.getClickedPos(), ctx.getPlayer());
        return Compat.success(level.isClientSide());
    }

    /** Highest keycard clearance in the player's inventory (creative counts as L5). */
    public static int clearanceOf(Player player) {
        // Creative mode skips the inventory scan entirely and grants the maximum of 5.
        if (player.isCreative()) return 5;
        int best = 0;
        // Every container slot is scanned, not just the hotbar, so a keycard anywhere in the
        // inventory counts.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).getItem() instanceof KeycardItem kc) {
                best = Math.max(best, kc.clearance());
            }
        }
        // Caps the result at 5. With no keycard, best stays 0, and program then denies.
        return Math.min(5, best);
    }

    /** Cycles the reader's required level; returns the new level (0 if denied). */
    public static int program(Level level, BlockPos pos, Player player) {
        BlockState state = level.getBlockState(pos);
        int clearance = clearanceOf(player);
        int cur = state.getValue(com.telnevio.block.KeycardReaderBlock.LEVEL);
        // Denies when the player has no clearance or when the reader is already above it. For
        // example, clearance 2 on a level-3 reader is denied. Checking clearance < 1 here also
        // keeps the modulo below from dividing by zero.
        if (clearance < 1 || cur > clearance) {
            level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    ModSounds.KEYCARD_DENY.get(), SoundSource.BLOCKS, 0.8f, 1.3f);
            Compat.message(player, Component.translatable(
                    "message.telnevio.programmer_denied", cur).withStyle(ChatFormatting.RED), true);
            // 0 signals denial to callers, because a successful step always returns at least 1.
            return 0;
        }
        // The level wraps back to 1 after reaching the player's clearance. For example, with
        // clearance 3: 1→2, 2→3, 3→1. It never goes above that clearance.
        int next = cur % clearance + 1;
        // The wrapped value is written through KeycardReaderBlock.setLevel before any feedback is
        // sent.
        com.telnevio.block.KeycardReaderBlock.setLevel(level, pos, next);
        level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                ModSounds.KEYCARD_ACCEPT.get(), SoundSource.BLOCKS, 0.8f, 1.5f);
        Compat.message(player, Component.translatable(
                "message.telnevio.reader_level_set", next).withStyle(ChatFormatting.YELLOW), true);
        return next;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay display,
                                Consumer<Component> out, TooltipFlag flag) {
        List<Component> lines = new TooltipList(out);
        lines.add(Component.translatable("tooltip.telnevio.clearance_programmer").withStyle(ChatFormatting.GRAY));
    }
}

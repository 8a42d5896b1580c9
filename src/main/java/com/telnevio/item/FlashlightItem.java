/*
 * Keeps an on/off beam state for each player and drains a flashlight's charge while that beam
 * shines. The state is a static set of player UUIDs kept apart from the stack, so it stays set
 * when the player switches items. shining reports a flashlight only when the UUID is in the set
 * and a charged flashlight is held. Charge is max damage minus damage: tickSecond adds one damage
 * per call and clears the state at zero, and recharge resets damage to zero.
 */
package com.telnevio.item;

import com.telnevio.Compat;
import com.telnevio.compat.TooltipList;
import com.telnevio.registry.ModSounds;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/** Flashlight: use toggles the beam. */
public class FlashlightItem extends Item {
    /** Seconds of beam-time per battery (reads as durability). */
    public static final int BATTERY_SECONDS = 360;
    /**
     * UUIDs of players whose beam is on; shared by every flashlight and kept in memory only, not
     * in any stack.
     */
    private static final Set<UUID> ON = new HashSet<>();

    public FlashlightItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // use toggles the beam only on the server, so the click sound and message come from there.
        if (!level.isClientSide()) toggle(player, stack);
        return InteractionResult.SUCCESS;
    }

    public static boolean toggle(Player player, ItemStack stack) {
        // The beam turns on only from off and only with charge left. Any other case, including
        // toggling with a dead battery, leaves the beam off.
        boolean on = !ON.contains(player.getUUID()) && charge(stack) > 0;
        if (on) ON.add(player.getUUID());
        else ON.remove(player.getUUID());
        player.level().playSound(null, player.getX(), player.getEyeY(), player.getZ(),
            ModSounds.FLASHLIGHT_CLICK.get(), SoundSource.PLAYERS, 0.7f, on ? 1.2f : 0.9f);
        // The dead-battery message takes precedence over the on and off messages.
        Compat.message(player, Component.translatable(charge(stack) <= 0 ? "message.telnevio.flashlight_dead"
            : on ? "message.telnevio.flashlight_on" : "message.telnevio.flashlight_off")
            .withStyle(ChatFormatting.GRAY), true);
        return on;
    }

    public static int charge(ItemStack stack) {
        return stack.getMaxDamage() - stack.getDamageValue();
    }

    /** The charged flashlight in either hand while the player's beam is on,
     *  or an empty stack. */
    public static ItemStack shining(Player player) {
        // A player whose beam is off gets EMPTY even while holding a charged flashlight.
        if (!ON.contains(player.getUUID())) return ItemStack.EMPTY;
        // The main hand is checked before the off hand, and a drained flashlight is skipped, so a
        // charged one in the other hand still counts.
        for (ItemStack stack : new ItemStack[]{player.getMainHandItem(), player.getOffhandItem()}) {
            if (stack.getItem() instanceof FlashlightItem && charge(stack) > 0) return stack;
        }
        return ItemStack.EMPTY;
    }

    /** Drains one second of charge from the shining flashlight; turns the beam off when empty. */
    public static void tickSecond(ServerPlayer player) {
        ItemStack stack = shining(player);
        // Nothing drains when no charged flashlight is held, even if the player's beam state is
        // still on.
        if (stack.isEmpty()) return;
        // One damage per call, capped at the maximum: with 1 charge left, this call brings it to 0
        // and turns the beam off with a low click and a red message.
        stack.setDamageValue(Math.min(stack.getMaxDamage(), stack.getDamageValue() + 1));
        if (charge(stack) <= 0) {
            ON.remove(player.getUUID());
            player.level().playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                ModSounds.FLASHLIGHT_CLICK.get(), SoundSource.PLAYERS, 0.7f, 0.6f);
            Compat.message(player,
                Component.translatable("message.telnevio.flashlight_dead").withStyle(ChatFormatting.RED), true);
        }
    }

    /** Fully recharges the flashlight. */
    public static void recharge(ItemStack stack) {
        stack.setDamageValue(0);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        List<Component> tooltip = new TooltipList(out);
        tooltip.add(Component.translatable("tooltip.telnevio.flashlight", charge(stack))
            .withStyle(ChatFormatting.GRAY));
    }
}

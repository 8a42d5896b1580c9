/*
 * Spends one battery to restore one drained item, checked in a fixed order. A damaged flashlight
 * or drone in the other hand comes first. Next come night vision goggles, worn ones before held
 * ones. The server changes damage, consumes the battery, plays the sound and sends the message,
 * while the client only returns the same result. When nothing qualifies, the use fails with a hint
 * about why.
 */
package com.telnevio.item;

import com.telnevio.Compat;
import com.telnevio.compat.TooltipList;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.ModSounds;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * Battery. Used on a drained flashlight or drone in the other hand, or on worn or held night
 * vision goggles, to recharge it; the battery is consumed.
 */
public class BatteryItem extends Item {
    public BatteryItem(Properties props) {
        super(props.stacksTo(16));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack battery = player.getItemInHand(hand);
        // The other hand is always the opposite of the hand holding the battery, so the battery
        // can sit in either hand.
        ItemStack other = player.getItemInHand(
                hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);

        // Drained flashlight or drone held in the other hand.
        if ((other.getItem() instanceof FlashlightItem || other.getItem() instanceof DroneItem)
                && other.getDamageValue() > 0) {
            // Only the server mutates stacks. The client still returns SUCCESS so both sides agree
            // on the outcome.
            if (!level.isClientSide()) {
                // Damage stands for drain here, so zero damage means fully charged.
                other.setDamageValue(0);
                Compat.consume(battery, 1, player);
                level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                        ModSounds.GOGGLES_ON.get(), SoundSource.PLAYERS, 0.7f, 1.4f);
                Compat.message(player, Component.translatable("message.telnevio.battery_used")
                        .withStyle(ChatFormatting.GREEN), true);
            }
            return InteractionResult.SUCCESS;
        }

        // Goggles worn (or held).
        ItemStack goggles = NightVisionGogglesItem.worn(player);
        // Worn goggles win. Goggles in the other hand are used only when none are worn.
        if (goggles.isEmpty() && other.is(ModItems.NIGHT_VISION_GOGGLES.get())) goggles = other;
        // Goggles already at zero damage fall through to the failure branch and get the "full"
        // message.
        if (!goggles.isEmpty() && goggles.getDamageValue() != 0) {
            if (!level.isClientSide()) {
                NightVisionGogglesItem.recharge(goggles);
                Compat.consume(battery, 1, player);
                level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                        ModSounds.GOGGLES_ON.get(), SoundSource.PLAYERS, 0.7f, 1.4f);
                Compat.message(player, Component.translatable("message.telnevio.battery_used")
                        .withStyle(ChatFormatting.GREEN), true);
            }
            return InteractionResult.SUCCESS;
        }

        if (!level.isClientSide()) {
            // Reached also when a full flashlight or drone sits in the other hand and no goggles
            // are found, which reports no_goggles.
            Compat.message(player,
                    Component.translatable(goggles.isEmpty() ? "message.telnevio.battery_no_goggles"
                            : "message.telnevio.battery_full").withStyle(ChatFormatting.GRAY), true);
        }
        return InteractionResult.FAIL;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, TooltipDisplay display, Consumer<Component> out, TooltipFlag adv) {
        List<Component> tooltip = new TooltipList(out);
        tooltip.add(Component.translatable("tooltip.telnevio.battery").withStyle(ChatFormatting.GRAY));
    }
}

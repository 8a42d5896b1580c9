/*
 * Implements night vision goggles worn as a helmet, whose battery is stored in the damage value,
 * plus the on/off state kept in a data component. toggle() flips the state on request, and
 * tickWearer() is the per-call drain step: it spends one point of charge, refreshes a hidden night
 * vision effect, and shuts the goggles off when the charge runs out. A gogglesVision flag in the
 * player's horror state records that the effect came from the goggles, so removeVision() can clear
 * it later. The last durability point is never spent, so the item cannot break from drain.
 */
package com.telnevio.item;

import com.telnevio.Compat;
import com.telnevio.compat.TooltipList;
import com.telnevio.registry.ModArmorMaterials;
import com.telnevio.registry.ModAttachments;
import com.telnevio.registry.ModDataComponents;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.PlayerHorrorState;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public class NightVisionGogglesItem extends Item {

    /**
     * Used as max damage. The tooltip reads each point as one second, so 600 points show as ten
     * minutes.
     */
    public static final int BATTERY_SECONDS = 600;
    /**
     * Longer than a single drain step, so repeated refreshes keep the effect running without gaps.
     */
    private static final int EFFECT_TICKS = 260;

    public NightVisionGogglesItem(Properties properties) {
        super(properties.humanoidArmor(ModArmorMaterials.GOGGLES.vanilla(), ArmorPiece.HELMET.vanilla())
                .durability(BATTERY_SECONDS));
    }

    public static boolean isOn(ItemStack stack) {
        return ModDataComponents.gogglesOn(stack);
    }

    public static boolean hasCharge(ItemStack stack) {
        // Charged while damage is below max-1. With max 600, damage 598 still counts as charged
        // and 599 means empty.
        return stack.getDamageValue() < stack.getMaxDamage() - 1;
    }

    public static ItemStack worn(LivingEntity wearer) {
        ItemStack head = wearer.getItemBySlot(EquipmentSlot.HEAD);
        // Only the head slot counts, and EMPTY stands for "not wearing goggles" in every caller.
        return head.is(ModItems.NIGHT_VISION_GOGGLES.get()) ? head : ItemStack.EMPTY;
    }

    public static void toggle(ServerPlayer player) {
        ItemStack stack = worn(player);
        if (stack.isEmpty()) {
            Compat.message(player, Component.translatable("message.telnevio.goggles_not_worn").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        boolean turningOn = !isOn(stack);
        // Turning off is always allowed. Only turning on needs charge, and an empty attempt plays
        // the off sound at a low pitch.
        if (turningOn && !hasCharge(stack)) {
            Compat.message(player, Component.translatable("message.telnevio.goggles_empty").withStyle(ChatFormatting.RED), true);
            player.level().playSound(null, player.getX(), player.getEyeY(), player.getZ(), ModSounds.GOGGLES_OFF.get(), SoundSource.PLAYERS, 0.6F, 0.6F);
            return;
        }
        setOn(player, stack, turningOn);
    }

    private static void setOn(ServerPlayer player, ItemStack stack, boolean on) {
        ModDataComponents.setGogglesOn(stack, on);
        player.level().playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                on ? ModSounds.GOGGLES_ON.get() : ModSounds.GOGGLES_OFF.get(), SoundSource.PLAYERS, 0.8F, 1.0F);
        // Turning off clears the vision right away instead of waiting for the effect to expire.
        if (!on) removeVision(player);
    }

    public static void tickWearer(ServerPlayer player) {
        PlayerHorrorState horror = ModAttachments.HORROR_STATE.get(player);
        ItemStack stack = worn(player);

        // If the goggles were removed or switched off, clear any vision they gave, but only when
        // the flag says so.
        if (stack.isEmpty() || !isOn(stack)) {
            if (horror.gogglesVision) removeVision(player);
            return;
        }

        if (!player.getAbilities().instabuild) {
            // Creative skips the drain. Clamping at max-1 stops the stack from reaching max damage
            // and breaking.
            stack.setDamageValue(Math.min(stack.getMaxDamage() - 1, stack.getDamageValue() + 1));
        }
        // Checked after draining: going from 598 to 599 turns the goggles off on this same call.
        if (!hasCharge(stack)) {
            setOn(player, stack, false);
            Compat.message(player, Component.translatable("message.telnevio.goggles_empty").withStyle(ChatFormatting.RED), true);
            return;
        }

        // Ambient and hidden, with no icon. removeVision() later uses exactly these traits to
        // recognise this effect.
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, EFFECT_TICKS, 0, true, false, false));
        horror.gogglesVision = true;
    }

    private static void removeVision(ServerPlayer player) {
        PlayerHorrorState horror = ModAttachments.HORROR_STATE.get(player);
        MobEffectInstance effect = player.getEffect(MobEffects.NIGHT_VISION);
        // Only an ambient, hidden night vision effect is removed, so a normal visible potion
        // effect is left alone. The flag is cleared in either case.
        if (effect != null && effect.isAmbient() && !effect.isVisible()) {
            player.removeEffect(MobEffects.NIGHT_VISION);
        }
        horror.gogglesVision = false;
    }

    public static void recharge(ItemStack stack) {
        stack.setDamageValue(0);
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack material) {
        // No item can repair the goggles, so recharge() is the only way to restore charge.
        return false;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return false;
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 0x55FF55;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tip, TooltipFlag flag) {
        List<Component> components = new TooltipList(tip);
        // Points left before the unusable last point. Damage 0 gives 599, which shows as 9 minutes
        // and 59 seconds.
        int remaining = Math.max(0, stack.getMaxDamage() - 1 - stack.getDamageValue());
        components.add(Component.translatable(isOn(stack) ? "tooltip.telnevio.goggles.on" : "tooltip.telnevio.goggles.off")
                .withStyle(isOn(stack) ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY));
        components.add(Component.translatable("tooltip.telnevio.goggles.battery", remaining / 60, String.format("%02d", remaining % 60))
                .withStyle(ChatFormatting.GRAY));
        components.add(Component.translatable("tooltip.telnevio.goggles.hint").withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }

    public static boolean isWearingActive(Player player) {
        ItemStack stack = worn(player);
        // Requires all three conditions, so a stack that is worn and on but has no charge counts
        // as inactive.
        return !stack.isEmpty() && isOn(stack) && hasCharge(stack);
    }
}

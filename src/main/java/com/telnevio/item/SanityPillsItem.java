/*
 * Lets players eat a pill that restores a fixed amount of sanity, removes nausea and darkness, and
 * plays a drink sound. Holding use starts an eating animation that lasts 24 ticks. When the use
 * finishes, the effect is applied and one pill is taken from the stack, but only for a server-side
 * player who is not in creative mode.
 */
package com.telnevio.item;

import com.telnevio.compat.TooltipList;
import com.telnevio.system.SanitySystem;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/** Pills that restore sanity and remove two status effects. */
public class SanityPillsItem extends Item {

    /**
     * Feeds both the sanity gain and the tooltip argument; the tooltip rounds it, so 35.0 shows as
     * 35.
     */
    public static final float RESTORE = 35.0f;

    public SanityPillsItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Starts the hold-to-use cycle right away, so finishUsingItem only runs once the use
        // duration has elapsed.
        return ItemUtils.startUsingInstantly(level, player, hand);
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.EAT;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 24;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Client-side calls and non-player entities fall through, so nothing is applied and the
        // stack stays unchanged.
        if (entity instanceof ServerPlayer player) {
            SanitySystem.addSanity(player, RESTORE);
            player.removeEffect(MobEffects.NAUSEA);
            player.removeEffect(MobEffects.DARKNESS);
            // Passing null as the player sends the sound to every nearby listener, including the
            // one who used the pill.
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.GENERIC_DRINK, SoundSource.PLAYERS, 0.6f, 1.4f);
            // Creative (instabuild) players keep the pill.
            if (!player.getAbilities().instabuild) stack.shrink(1);
        }
        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        // Wraps the output consumer in a List so lines can be added with add.
        List<Component> tooltip = new TooltipList(out);
        tooltip.add(Component.translatable("tooltip.telnevio.sanity_pills", Math.round(RESTORE))
                .withStyle(ChatFormatting.DARK_AQUA));
    }
}

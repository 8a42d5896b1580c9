/*
 * Makes a pill that fully cures its user after a 24-tick eating animation. On the server,
 * finishUsingItem calls the static cure method and plays a level-up sound. Compat.consume is then
 * called for every use, whichever side and entity type. cure clears all effects and fire and sets
 * health to maximum. For a ServerPlayer it also fills hunger, sets sanity to SanitySystem.MAX and
 * sends a message. On a server level it emits particles. Because cure is public and static, any
 * caller can apply the same full cure without the item.
 */
package com.telnevio.item;

import com.telnevio.Compat;
import com.telnevio.compat.TooltipList;
import com.telnevio.system.SanitySystem;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * SCP-500: a pill that clears all effects, puts out fire and fully heals the user.
 * Players are also fed and restored to full sanity.
 */
public class Scp500Item extends Item {

    public Scp500Item(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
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
        // Gates the cure and the sound to the server, so the client does not change the entity's
        // state.
        if (!level.isClientSide()) {
            cure(entity);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.5f, 1.6f);
        }
        // Runs outside the server check, so it is called on both sides and for any entity that
        // finishes using the pill.
        Compat.consume(stack, 1, entity);
        return stack;
    }

    /** Strips afflictions and restores condition. */
    public static void cure(LivingEntity entity) {
        // Effects are removed before setHealth, so getMaxHealth is read without any effect-driven
        // changes and health fills to the plain maximum.
        entity.removeAllEffects();
        entity.clearFire();
        entity.setHealth(entity.getMaxHealth());
        if (entity instanceof ServerPlayer player) {
            // Adds 20 nutrition, which fills the hunger bar from any starting level.
            player.getFoodData().eat(20, 1.0f);
            // Sanity is restored to full as well.
            SanitySystem.setSanity(player, SanitySystem.MAX);
            Compat.message(player, Component.translatable("message.telnevio.scp500")
                    .withStyle(ChatFormatting.GREEN), true);
        }
        // The ServerLevel check lets cure send particles safely even when it is called from code
        // that is not on the server.
        if (entity.level() instanceof ServerLevel server) {
            // Spawns 16 particles at the top of the hitbox, spread 0.4, 0.6 and 0.4 blocks on each
            // axis, with speed 0.05.
            server.sendParticles(ParticleTypes.HAPPY_VILLAGER, entity.getX(), entity.getY(1.0), entity.getZ(),
                    16, 0.4, 0.6, 0.4, 0.05);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        // Wraps the output consumer in a List so the single italic gray line can be added with
        // add.
        List<Component> tooltip = new TooltipList(out);
        tooltip.add(Component.translatable("tooltip.telnevio.scp500")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}

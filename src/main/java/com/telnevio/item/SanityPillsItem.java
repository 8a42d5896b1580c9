package com.telnevio.item;

import com.telnevio.system.SanitySystem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Pills that restore sanity and remove two status effects. */
public class SanityPillsItem extends Item {

    /**
     * Passed to SanitySystem.addSanity. The tooltip shows it rounded, as 35.
     */
    public static final float RESTORE = 35.0f;

    public SanityPillsItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return ItemUtils.m_150959_(level, player, hand);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.EAT;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // Same use time as Scp500Item.
        return 24;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Only server players are affected. On the client, or for any other entity, the stack
        // comes back unchanged and nothing is consumed.
        if (entity instanceof ServerPlayer player) {
            SanitySystem.addSanity(player, RESTORE);
            player.m_21195_(MobEffects.f_19604_);
            player.m_21195_(MobEffects.f_216964_);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11911_, SoundSource.PLAYERS, 0.6f, 1.4f);
            // Creative users keep the pill.
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        }
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237110_("tooltip.telnevio.sanity_pills", Math.round(RESTORE))
                .m_130940_(ChatFormatting.DARK_AQUA));
    }
}

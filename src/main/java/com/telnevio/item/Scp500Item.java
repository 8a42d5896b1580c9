package com.telnevio.item;

import com.telnevio.Compat;
import com.telnevio.system.SanitySystem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * SCP-500: a pill that clears all effects, puts out fire and fully heals the user.
 * Players are also fed and restored to full sanity.
 */
public class Scp500Item extends Item {

    public Scp500Item(Properties properties) {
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
        return 24;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Cure and sound run only on the server. Consumption below runs on both sides.
        if (!level.m_5776_()) {
            cure(entity);
            level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    SoundEvents.f_12275_, SoundSource.PLAYERS, 0.5f, 1.6f);
        }
        Compat.consume(stack, 1, entity);
        return stack;
    }

    /** Strips afflictions and restores condition. */
    public static void cure(LivingEntity entity) {
        entity.m_21219_();
        entity.m_20095_();
        entity.m_21153_(entity.m_21233_());
        // Food, sanity and the message apply only to server players. Other entities get only the
        // effect, fire and health changes.
        if (entity instanceof ServerPlayer player) {
            player.m_36324_().m_38707_(20, 1.0f);
            // Sanity is restored to full as well.
            SanitySystem.setSanity(player, 100f);
            player.m_5661_(Component.m_237115_("message.telnevio.scp500")
                    .m_130940_(ChatFormatting.GREEN), true);
        }
        // Particles spawn only when the entity's level is a server level, so a client-side call
        // spawns none.
        if (entity.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123748_, entity.m_20185_(), entity.m_20227_(1.0), entity.m_20189_(),
                    16, 0.4, 0.6, 0.4, 0.05);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.telnevio.scp500")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}

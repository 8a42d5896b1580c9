package com.telnevio.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.TestWorld;
import com.telnevio.registry.ModItems;
import com.telnevio.system.SanitySystem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Jobs 17 and 4, gear and sanity: sanity pills and SCP-500, eaten as the host uses items, restore sanity. */
class ConsumablesTest {
    private final ServerLevel level = TestWorld.overworld();
    private final ServerPlayer player = TestWorld.player(level);

    /** The player starts eating the stack in the main hand, and the level ticks until the use is done. */
    private void eat(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        assertEquals(InteractionResult.CONSUME, stack.getItem().use(level, player, InteractionHand.MAIN_HAND));
        TestWorld.tick(level, 24);
        assertFalse(player.isUsingItem());
    }

    @Test
    void sanityPillsRestoreSanityAndClearNauseaAndDarknessOnly() {
        // Night vision in the dark: sanity neither drains nor regenerates meanwhile.
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 400));
        player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 400));
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 400));
        SanitySystem.setSanity(player, 30f);
        ItemStack pills = new ItemStack(ModItems.SANITY_PILLS.get(), 2);

        eat(pills);
        assertEquals(30f + SanityPillsItem.RESTORE, SanitySystem.getSanity(player));
        assertFalse(player.hasEffect(MobEffects.NAUSEA) || player.hasEffect(MobEffects.DARKNESS));
        assertTrue(player.hasEffect(MobEffects.NIGHT_VISION));
        assertEquals(1, pills.getCount());
    }

    @Test
    void scp500CuresEveryEffectAndFireAndRestoresHealthFoodAndSanity() {
        player.setHealth(4f);
        player.addEffect(new MobEffectInstance(MobEffects.POISON, 400));
        player.igniteForSeconds(10);
        player.getFoodData().setFoodLevel(3);
        SanitySystem.setSanity(player, 10f);
        ItemStack pill = new ItemStack(ModItems.SCP500.get());

        eat(pill);
        assertTrue(pill.isEmpty());
        assertTrue(player.getActiveEffects().isEmpty());
        assertEquals(0, player.getRemainingFireTicks());
        assertEquals(player.getMaxHealth(), player.getHealth());
        assertEquals(20, player.getFoodData().getFoodLevel());
        // Full, less at most one second in the dark after the cure.
        assertEquals(100f, SanitySystem.getSanity(player), 0.25f);
        assertTrue(TestWorld.messages(player).contains("message.telnevio.scp500"), TestWorld.messages(player).toString());
    }
}

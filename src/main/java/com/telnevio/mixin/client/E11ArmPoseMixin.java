package com.telnevio.mixin.client;

import com.telnevio.item.E11Item;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerRenderer.class)
public abstract class E11ArmPoseMixin {

    /**
     * Runs per hand before the vanilla logic; an E-11 in that hand always gets the crossbow hold
     * pose, and other items fall through.
     */
    @Inject(method = "getArmPose", at = @At("HEAD"), cancellable = true)
    private static void telnevio$aimE11(AbstractClientPlayer player, InteractionHand hand, CallbackInfoReturnable<HumanoidModel.ArmPose> cir) {
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41720_() instanceof E11Item) cir.setReturnValue(HumanoidModel.ArmPose.CROSSBOW_HOLD);
    }
}

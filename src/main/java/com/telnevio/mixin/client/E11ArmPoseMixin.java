/*
 * Makes the player renderer pose an arm as if holding a crossbow whenever the stack in that hand
 * is an E11Item, by returning early from getArmPose before its vanilla logic runs.
 */
package com.telnevio.mixin.client;

import com.telnevio.item.E11Item;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AvatarRenderer.class)
public abstract class E11ArmPoseMixin {

    /**
     * The full descriptor picks the static overload taking avatar, stack and hand, so this handler
     * is static too.
     */
    @Inject(method = "getArmPose(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/InteractionHand;)Lnet/minecraft/client/model/HumanoidModel$ArmPose;",
            at = @At("HEAD"), cancellable = true)
    private static void telnevio$aimE11(Avatar player, ItemStack stack, InteractionHand hand, CallbackInfoReturnable<HumanoidModel.ArmPose> cir) {
        // Setting the return value ends the method at once, and the hand is ignored, so either
        // hand gets this pose.
        if (stack.getItem() instanceof E11Item) cir.setReturnValue(HumanoidModel.ArmPose.CROSSBOW_HOLD);
    }
}

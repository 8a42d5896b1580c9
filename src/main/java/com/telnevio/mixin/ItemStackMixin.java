/*
 * Skips vanilla durability loss for stacks holding a NightVisionGogglesItem by cancelling
 * hurtAndBreak at its start, so its body never runs for them; other items pass through unchanged.
 */
package com.telnevio.mixin;

import com.telnevio.item.NightVisionGogglesItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemStack.class)
public abstract class ItemStackMixin {

    /**
     * Bound to ItemStack's own getItem when the mixin is applied, so the check reads this stack's
     * item.
     */
    @Shadow public abstract Item getItem();

    /** Night vision goggles never take vanilla item damage. */
    @Inject(method = "hurtAndBreak", at = @At("HEAD"), cancellable = true)
    private void telnevio$batteryNotArmour(CallbackInfo ci) {
        if (getItem() instanceof NightVisionGogglesItem) ci.cancel();
    }
}

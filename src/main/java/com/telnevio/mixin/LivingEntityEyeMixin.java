package com.telnevio.mixin;

import com.telnevio.compat.LegacyEntity;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Reflects the values set through {@link com.telnevio.compat.LegacyEntity}. */
@Mixin(LivingEntity.class)
public abstract class LivingEntityEyeMixin {
    @Inject(method = "getDimensions", at = @At("RETURN"), cancellable = true)
    private void telnevio$eyeHeight(Pose pose, CallbackInfoReturnable<EntityDimensions> cir) {
        // Once merged into LivingEntity, getClass() is the entity's runtime class. The recorded
        // value replaces the eye height of the returned dimensions, so the pose is ignored.
        Float eye = LegacyEntity.eyeHeight(getClass());
        if (eye != null) cir.setReturnValue(cir.getReturnValue().withEyeHeight(eye));
    }

    @Inject(method = "maxUpStep", at = @At("RETURN"), cancellable = true)
    private void telnevio$stepHeight(CallbackInfoReturnable<Float> cir) {
        Float step = LegacyEntity.stepHeight(getClass());
        // This only raises the vanilla result. A recorded height below it has no effect.
        if (step != null && step > cir.getReturnValueF()) cir.setReturnValue(step);
    }
}

package com.telnevio.client.model;

import com.telnevio.TelneVio;
import com.telnevio.anim.BonePose;
import com.telnevio.entity.StaffEntity;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * One model per role, sharing the staff animation file. Textures are the
 * per-look variants named {@code staff_<role>_<look>.png}.
 */
public class StaffModel<T extends StaffEntity> extends ScpGeoModel<T> {

    private final Identifier[] textures;

    public StaffModel(StaffEntity.Role role) {
        // This texture function returns null, but it is never reached because getTextureResource
        // is overridden below.
        super("staff_" + role.id(), "staff", e -> null);
        // role.looks() must be at least 1, or the lookup below indexes -1.
        textures = new Identifier[role.looks()];
        for (int i = 0; i < role.looks(); i++) {
            textures[i] = TelneVio.id("textures/entity/staff_" + role.id() + "_" + i + ".png");
        }
    }

    @Override
    public Identifier getTextureResource(T animatable) {
        // Clamps large values only: with 3 looks, look 5 uses index 2. A negative look is not
        // clamped.
        return textures[Math.min(animatable.getLook(), textures.length - 1)];
    }

    @Override
    public void setCustomAnimations(T animatable, Map<String, BonePose> pose, ModelData model) {
        // Dead or dying staff get no rotations at all.
        if (animatable.isDeadOrDying()) return;
        float pitch = model.headPitch() * Mth.DEG_TO_RAD;
        float yaw = model.netHeadYaw() * Mth.DEG_TO_RAD;
        // Cowering staff don't turn their head; everyone else tracks the look direction.
        if (!animatable.isCowering()) rotate(pose, "head", pitch, yaw, 0);
        if (animatable.isAiming()) {
            // While aiming, the arms follow the head's pitch and yaw, even when cowering.
            rotate(pose, "arm_right", pitch, yaw, 0);
            rotate(pose, "arm_left", pitch, yaw, 0);
        }
    }
}

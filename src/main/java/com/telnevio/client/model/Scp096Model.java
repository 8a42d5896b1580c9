/*
 * Adds SCP-096's head-look rotation to the "head" entry of the pose map. The docile and calming
 * states return early, so in those states the head keeps whatever the animation set.
 */
package com.telnevio.client.model;

import com.telnevio.anim.BonePose;
import com.telnevio.entity.Scp096Entity;

import java.util.Map;

import net.minecraft.util.Mth;

/** SCP-096: the head tracks the look direction only while not docile or calming. */
public class Scp096Model extends ScpGeoModel<Scp096Entity> {

    public Scp096Model() {
        super("scp096");
    }

    @Override
    public void setCustomAnimations(Scp096Entity animatable, Map<String, BonePose> pose, ModelData model) {
        var state = animatable.getState();
        if (state == Scp096Entity.State.DOCILE || state == Scp096Entity.State.CALMING) return;
        // Only yaw is damped, pitch is not: a 50° net yaw becomes 50 × 0.01745 × 0.8 ≈ 0.70 rad.
        float yaw = model.netHeadYaw() * Mth.DEG_TO_RAD * 0.8f;
        rotate(pose, "head", model.headPitch() * Mth.DEG_TO_RAD, yaw, 0);
    }
}

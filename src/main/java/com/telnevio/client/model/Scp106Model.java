/*
 * Turns SCP-106's head toward its look direction only during the hunting phase. Every other phase
 * adds nothing to the pose.
 */
package com.telnevio.client.model;

import com.telnevio.anim.BonePose;
import com.telnevio.entity.Scp106Entity;

import java.util.Map;

import net.minecraft.util.Mth;

/** SCP-106: the head tracks the look direction only while hunting. */
public class Scp106Model extends ScpGeoModel<Scp106Entity> {

    public Scp106Model() {
        super("scp106");
    }

    @Override
    public void setCustomAnimations(Scp106Entity animatable, Map<String, BonePose> pose, ModelData model) {
        if (animatable.getPhase() != Scp106Entity.Phase.HUNTING) return;
        // Degrees are converted to radians with no damping factor, so the head follows the full
        // look angle.
        rotate(pose, "head", model.headPitch() * Mth.DEG_TO_RAD, model.netHeadYaw() * Mth.DEG_TO_RAD, 0);
    }
}

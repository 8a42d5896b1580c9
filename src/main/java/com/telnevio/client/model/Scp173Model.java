/*
 * Gives each SCP-173 statue a fixed twist of head, neck, torso and both arms, drawn from a random
 * source seeded by the entity's pose seed. The same entity therefore gets the same pose every
 * frame.
 */
package com.telnevio.client.model;

import com.telnevio.anim.BonePose;
import com.telnevio.entity.Scp173Entity;

import java.util.Map;

import net.minecraft.util.RandomSource;

/**
 * SCP-173's head, neck, torso and arms get a deterministic per-entity twist
 * derived from its pose seed, so each statue holds a stable pose.
 */
public class Scp173Model extends ScpGeoModel<Scp173Entity> {

    public Scp173Model() {
        super("scp173");
    }

    @Override
    public void setCustomAnimations(Scp173Entity animatable, Map<String, BonePose> pose, ModelData model) {
        // Applies the shared head-look rotation first, which only acts if a head bone was
        // configured.
        super.setCustomAnimations(animatable, pose, model);
        // The draws below must stay in this order, because each bone's angles depend on how many
        // values were drawn before them.
        var rand = RandomSource.create(animatable.getPoseSeed() * 0x9E3779B97F4A7C15L);
        // Head pitch is skewed positive: (0…1 − 0.35) × 0.7 spans −0.245 to 0.455 rad.
        rotate(pose, "head", (rand.nextFloat() - 0.35f) * 0.7f, (rand.nextFloat() - 0.5f) * 1.4f,
                (rand.nextFloat() - 0.5f) * 0.8f);
        rotate(pose, "neck", (rand.nextFloat() - 0.5f) * 0.3f, 0, (rand.nextFloat() - 0.5f) * 0.3f);
        rotate(pose, "torso", rand.nextFloat() * 0.3f, (rand.nextFloat() - 0.5f) * 0.6f,
                (rand.nextFloat() - 0.5f) * 0.2f);
        // Arms pitch from 0 to 2.4 rad, and roll takes opposite signs on the left and right arms.
        rotate(pose, "arm_left", rand.nextFloat() * 2.4f, (rand.nextFloat() - 0.5f) * 0.6f, -rand.nextFloat() * 0.5f);
        rotate(pose, "arm_right", rand.nextFloat() * 2.4f, (rand.nextFloat() - 0.5f) * 0.6f, rand.nextFloat() * 0.5f);
    }
}

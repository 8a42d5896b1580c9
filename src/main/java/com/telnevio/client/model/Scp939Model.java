/*
 * Gives SCP-939 a texture per variant and a half-strength head turn. The identifiers are built
 * once, in the same order as the entity's variant names, so a variant index picks its matching
 * file.
 */
package com.telnevio.client.model;

import com.telnevio.TelneVio;
import com.telnevio.anim.BonePose;
import com.telnevio.entity.Scp939Entity;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/** SCP-939: picks its texture by the entity's variant index. */
public class Scp939Model extends ScpGeoModel<Scp939Entity> {

    private static final Identifier[] TEXTURES = new Identifier[Scp939Entity.VARIANTS.length];

    static {
        for (int i = 0; i < TEXTURES.length; i++) {
            TEXTURES[i] = TelneVio.id("textures/entity/" + Scp939Entity.VARIANTS[i] + ".png");
        }
    }

    public Scp939Model() {
        super("scp939");
    }

    @Override
    public Identifier getTextureResource(Scp939Entity animatable) {
        // The variant is used as an array index without clamping, so it must lie between 0 and
        // VARIANTS.length − 1.
        return TEXTURES[animatable.getVariant()];
    }

    @Override
    public void setCustomAnimations(Scp939Entity animatable, Map<String, BonePose> pose, ModelData model) {
        // Pitch and yaw are both halved: a 40° yaw turns the head about 0.35 rad.
        rotate(pose, "head", model.headPitch() * Mth.DEG_TO_RAD * 0.5f, model.netHeadYaw() * Mth.DEG_TO_RAD * 0.5f, 0);
    }
}

package com.telnevio.client.model;

import com.telnevio.TelneVio;
import com.telnevio.anim.BonePose;
import com.telnevio.anim.GeoAnimatable;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * A geo model definition: where the model/texture/animation files live and
 * how the head tracks the look direction. Head look and the render type
 * are the knobs.
 */
public class ScpGeoModel<T extends Entity & GeoAnimatable> {

    private final Identifier model;
    private final Identifier animation;
    private final Function<T, Identifier> texture;
    /**
     * Null means no look tracking; lookingWith sets it.
     */
    private @Nullable String headBone;
    private float headFactor;
    private boolean translucent;

    /** Everything a {@link #setCustomAnimations} hook may ask for. */
    public record ModelData(float netHeadYaw, float headPitch) {}

    /** @param geo geo/entity basename, @param anim animations/entity basename. */
    public ScpGeoModel(String geo, String anim, Function<T, Identifier> texture) {
        // For example, geo "scp096" resolves to geo/entity/scp096.geo.json.
        this.model = TelneVio.id("geo/entity/" + geo + ".geo.json");
        this.animation = TelneVio.id("animations/entity/" + anim + ".animation.json");
        this.texture = texture;
    }

    /** The common case: one name for geo, animation and texture. */
    public ScpGeoModel(String name) {
        // The entity is ignored, so every instance gets textures/entity/<name>.png.
        this(name, name, ignored -> texture(name));
    }

    /** Creates a model that uses one name for geo, animation and texture. */
    public static <T extends Entity & GeoAnimatable> ScpGeoModel<T> of(String name) {
        return new ScpGeoModel<>(name);
    }

    public static Identifier texture(String file) {
        return TelneVio.id("textures/entity/" + file + ".png");
    }

    /** Rotates the named bone to track the entity's look direction. */
    public ScpGeoModel<T> lookingWith(String headBone, float factor) {
        this.headBone = headBone;
        this.headFactor = factor;
        return this;
    }

    /** Renders with the translucent pass. */
    public ScpGeoModel<T> translucent() {
        this.translucent = true;
        return this;
    }

    public Identifier getModelResource(T animatable) {
        return model;
    }

    public Identifier getTextureResource(T animatable) {
        return texture.apply(animatable);
    }

    public Identifier getAnimationResource(T animatable) {
        return animation;
    }

    /**
     * The render type used for this entity, given its already-resolved texture:
     * translucent models use the translucent pass, others the cutout pass.
     */
    public RenderType getRenderType(T animatable, Identifier texture) {
        // The flag is read on every call, so it must be set before rendering starts.
        return translucent ? RenderTypes.entityTranslucent(texture) : RenderTypes.entityCutout(texture);
    }

    protected static void rotate(Map<String, BonePose> pose, String bone, float pitch, float yaw, float roll) {
        // Creates the bone entry on first use. Later calls for the same bone add rotation to the
        // existing pose instead of replacing it.
        pose.computeIfAbsent(bone, ignored -> new BonePose()).addRotation(pitch, yaw, roll);
    }

    /**
     * Look angles arrive in degrees and are converted to radians. Overrides that skip super lose
     * this tracking.
     */
    public void setCustomAnimations(T animatable, Map<String, BonePose> pose, ModelData model) {
        if (headBone != null) {
            rotate(pose, headBone, model.headPitch() * Mth.DEG_TO_RAD * headFactor,
                    model.netHeadYaw() * Mth.DEG_TO_RAD * headFactor, 0);
        }
    }
}

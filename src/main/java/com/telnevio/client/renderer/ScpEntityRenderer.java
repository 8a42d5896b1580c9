package com.telnevio.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.telnevio.anim.AnimationClip;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.AnimationState;
import com.telnevio.anim.BonePose;
import com.telnevio.anim.GeoAnimatable;
import com.telnevio.anim.GeoEntity;
import com.telnevio.client.geo.GeoAssets;
import com.telnevio.client.geo.GeoModel;
import com.telnevio.client.geo.GeoRenderer;
import com.telnevio.client.model.ScpGeoModel;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Renders an animated geo-model mob.  Each frame the entity's animation controllers fill a bone
 * pose map, the {@link ScpGeoModel} applies its custom animations, and the geo model is drawn,
 * optionally followed by a fullbright glow-mask pass.
 *
 * <p>Which model/texture/animation an entity uses comes from its {@link ScpGeoModel}.
 */
public class ScpEntityRenderer<T extends Mob & GeoEntity> extends ModEntityRenderer<T> {

    private final ScpGeoModel<? super T> model;
    private final boolean glowing;
    /**
     * False unless withDeathClip() is called.
     */
    private boolean deathClip;

    /** Glow-mask texture per base texture: the base path with "_glowmask.png" in place of ".png". */
    private final Map<Identifier, Identifier> glowmasks = new HashMap<>();

    public ScpEntityRenderer(EntityRendererProvider.Context ctx, ScpGeoModel<? super T> model, float shadow, boolean glowing) {
        super(ctx);
        this.model = model;
        this.shadowRadius = shadow;
        this.glowing = glowing;
    }

    /** The species animates its own death, so the default death tip-over is skipped. */
    public ScpEntityRenderer<T> withDeathClip() {
        this.deathClip = true;
        return this;
    }

    /** Hook for subclasses to hide the entity; visible by default. */
    protected boolean isVisible(T entity) {
        return true;
    }

    @Override
    protected void drawEntity(T entity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // A hidden or invisible entity draws nothing, and that includes the glow pass.
        if (!isVisible(entity) || entity.isInvisible()) return;

        float bodyYaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        float headYaw = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
        // Wrapping keeps the head turn in [-180, 180). For example, body 170 and head -170 give
        // -340, which wraps to 20 rather than a near-full spin.
        float netHeadYaw = Mth.wrapDegrees(headYaw - bodyYaw);
        float headPitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());

        float limbAmount = 0;
        float limbSwing = 0;
        // A dead entity gets no limb motion, so its walk cycle stops.
        if (entity.isAlive()) {
            // Walk speed is capped at 1 so fast movement doesn't overdrive the animation.
            limbAmount = Math.min(1F, entity.walkAnimation.speed(partialTick));
            limbSwing = entity.walkAnimation.position(partialTick);
        }

        Vec3 velocity = entity.getDeltaMovement();
        // Mean of the absolute horizontal speeds, with Y ignored. For example, x 0.02 and z 0.01
        // give 0.015, which just counts as moving.
        float avgVelocity = (float) (Math.abs(velocity.x) + Math.abs(velocity.z)) / 2f;
        // Counts as moving only with both horizontal speed and limb motion.
        boolean moving = avgVelocity >= 0.015f && limbAmount != 0;

        // Animations run on the tick clock: tickCount plus the partial tick of this frame.
        Map<String, BonePose> pose = animate(entity, new AnimationState<>(entity, limbSwing, limbAmount, partialTick, moving),
                entity.tickCount + partialTick, model.getAnimationResource(entity));

        model.setCustomAnimations(entity, pose, new ScpGeoModel.ModelData(-netHeadYaw, -headPitch));

        poseStack.pushPose();
        // 180 - bodyYaw turns the model to face the way the body faces.
        poseStack.rotate(Axis.YP.rotationDegrees(180 - bodyYaw));

        // Default death tip-over onto the side, unless the species has its own death clip.
        if (entity.deathTime > 0 && !deathClip) {
            // Progress starts at 0 on deathTime 1 and reaches 1 near 13.5 ticks. The square root
            // front-loads the fall. For example, deathTime 6 gives sqrt(0.4) ≈ 0.63, which is
            // about 57°.
            float death = Math.min(1.0F, Mth.sqrt((entity.deathTime + partialTick - 1.0F) / 20.0F * 1.6F));
            poseStack.rotate(Axis.ZP.rotationDegrees(death * 90.0F));
        }

        // Lift the model slightly off the floor.
        poseStack.translate(0, 0.01f, 0);

        GeoModel geo = GeoAssets.model(model.getModelResource(entity));
        Identifier texture = model.getTextureResource(entity);

        // The red overlay row is used while the entity is hurt or dying.
        int overlay = OverlayTexture.pack(
                OverlayTexture.u(0), OverlayTexture.v(entity.hurtTime > 0 || entity.deathTime > 0));

        GeoRenderer.render(poseStack, bufferSource.getBuffer(model.getRenderType(entity, texture)),
                geo, pose, packedLight, overlay, -1, null);

        // Emissive second pass: the same geometry with the glow mask through the eyes pipeline, fullbright.
        if (glowing) {
            // Cached per texture. The last four characters of the path are dropped, so base
            // textures must end in ".png". For example, x.png becomes x_glowmask.png.
            Identifier mask = glowmasks.computeIfAbsent(texture,
                    t -> t.withPath(p -> p.substring(0, p.length() - 4) + "_glowmask.png"));
            GeoRenderer.render(poseStack, bufferSource.getBuffer(RenderTypes.eyes(mask)),
                    geo, pose, 15728880, OverlayTexture.NO_OVERLAY, -1, null);
        }
        poseStack.popPose();
    }

    /** Runs every animation controller of the animatable and collects the resulting bone poses. */
    @SuppressWarnings("unchecked")
    public static <A extends GeoAnimatable> Map<String, BonePose> animate(A animatable,
            AnimationState<A> state, double tick, Identifier animations) {
        // Clips are looked up by name. A name the file lacks yields null from the map.
        Map<String, AnimationClip> clips = GeoAssets.animations(animations);
        Map<String, BonePose> pose = new HashMap<>();
        // All controllers write into one shared pose map, in the manager's order.
        for (AnimationController<?> controller : animatable.getAnimatableInstanceCache().getManager().getControllers()) {
            ((AnimationController<A>) controller).process(state, tick, clips::get, pose);
        }
        return pose;
    }

    @Override
    protected double cullingMargin() {
        return 1.0;
    }
}

package com.telnevio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.telnevio.TelneVio;
import com.telnevio.anim.AnimationClip;
import com.telnevio.anim.BonePose;
import com.telnevio.client.geo.GeoAssets;
import com.telnevio.client.geo.GeoModel;
import com.telnevio.client.geo.GeoRenderer;
import com.telnevio.client.renderer.MultiBufferSource;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * Presentation of the E-11 rifle: one model, one animation file, with idle, fire and reload clips.
 *
 * <p>Animation timing is read from the system clock instead of Minecraft's render time.
 */
public final class E11Client {

    private static final Identifier MODEL = TelneVio.id("geo/item/e11.geo.json");
    private static final Identifier ANIMATIONS = TelneVio.id("animations/item/e11.animation.json");
    private static final Identifier TEXTURE = TelneVio.id("textures/item/e11.png");

    /** Seconds the muzzle flash stays lit after firing. */
    private static final double FLASH_SECONDS = 0.06;

    private static double firedAt = -100;
    private static double reloadedAt = -100;

    private E11Client() {}

    /**
     * Seconds from System.nanoTime. Only differences between two readings are meaningful.
     */
    private static double now() {
        return System.nanoTime() / 1_000_000_000.0;
    }

    public static void onFire() {
        firedAt = now();
    }

    public static void onReload() {
        reloadedAt = now();
    }

    public static void render(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                              boolean animate) {
        GeoModel model = GeoAssets.model(MODEL);
        Map<String, AnimationClip> clips = GeoAssets.animations(ANIMATIONS);
        // A fresh map each frame, so no pose left from an earlier frame carries over.
        Map<String, BonePose> bones = new HashMap<>();

        double t = now();
        AnimationClip idle = clips.get("animation.e11.idle");
        if (idle != null) {
            // Idle loops by wrapping the clock at the clip length. Reload or fire is applied after
            // it, into the same map.
            idle.apply(t % idle.length, bones);
        }

        boolean flash = false;
        if (animate) {
            double sinceReload = t - reloadedAt;
            double sinceFire = t - firedAt;
            AnimationClip reload = clips.get("animation.e11.reload");
            AnimationClip fire = clips.get("animation.e11.fire");
            // Reload takes precedence: while it plays, the fire clip and its flash are skipped.
            if (reload != null && sinceReload < reload.length) {
                reload.apply(sinceReload, bones);
            } else if (fire != null && sinceFire < fire.length) {
                fire.apply(sinceFire, bones);
                // The flash only shows during the first 0.06 s of the fire clip.
                flash = sinceFire < FLASH_SECONDS;
            }
        }

        // Fit the model into the unit box centered at (0.5, 0.5, 0.5).
        pose.pushPose();
        pose.translate(0.5F, 0.5F, 0.5F);
        pose.scale(0.42F, 0.42F, 0.42F);
        // This offset is applied after scaling, so it moves the model by -0.21 and 0.131 in block
        // units.
        pose.translate(0.0F, -0.5F, 0.3125F);
        GeoRenderer.render(pose,
                buffers.getBuffer(RenderTypes.entityCutout(TEXTURE)), model, bones,
                light, overlay == 0 ? OverlayTexture.NO_OVERLAY : overlay, -1,
                bone -> !bone.equals("flash")); // the flash cube only appears on-beat with a shot
        if (flash) {
            // The flash shines on its own, at full brightness, regardless of the light around it.
            GeoRenderer.render(pose, buffers.getBuffer(RenderTypes.eyes(TEXTURE)), model, bones,
                    15728880, OverlayTexture.NO_OVERLAY, -1,
                    bone -> bone.equals("root") || bone.equals("flash"));
        }
        pose.popPose();
    }
}

package com.telnevio.client;

import com.telnevio.client.geo.GeoAssets;
import com.telnevio.client.hud.HorrorHud;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Loader-neutral client hooks: each loader's client entry forwards its events here, and each hook
 * hands on to the client systems.
 */
public final class ClientHooks {
    private ClientHooks() {}

    /** After each client tick. */
    public static void clientTickEnd() {
        ClientHorror.tick();
        HitFx.tick();
    }

    /** Leaving a world: all client-side state is cleared. */
    public static void logout() {
        ClientHorror.reset();
        HitFx.reset();
        Hallucinations.reset();
    }

    /** After a resource reload: the cached geo models and animations are read again. */
    public static void resourcesReloaded() {
        GeoAssets.clear();
    }

    /** Drawn over the vanilla HUD: full-screen effects first, the meters last, on top. */
    public static void drawHud(GuiGraphicsExtractor g, float partialTick) {
        HorrorHud.renderScreenEffects(g, partialTick);
        ClientFacility.render(g, partialTick);
        HitFx.render(g, partialTick);
        HorrorHud.renderMeters(g, partialTick);
    }

    /** The sanity shake, then the hit and death camera. */
    public static void cameraAngles(Angles angles) {
        ClientHorror.shakeCamera(angles);
        HitFx.cameraAngles(angles);
    }

    public static double fov(double fov, double partialTick) {
        return ClientHorror.pulseFov(fov, partialTick);
    }

    /** The camera angles of one frame, changed in place by the hooks. */
    public static final class Angles {
        private final double partialTick;
        private float yaw;
        private float pitch;
        private float roll;

        public Angles(double partialTick, float yaw, float pitch, float roll) {
            this.partialTick = partialTick;
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        public double getPartialTick() {
            return partialTick;
        }

        public float getYaw() {
            return yaw;
        }

        public void setYaw(float yaw) {
            this.yaw = yaw;
        }

        public float getPitch() {
            return pitch;
        }

        public void setPitch(float pitch) {
            this.pitch = pitch;
        }

        public float getRoll() {
            return roll;
        }

        public void setRoll(float roll) {
            this.roll = roll;
        }
    }
}

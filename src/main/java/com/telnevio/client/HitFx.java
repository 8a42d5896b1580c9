package com.telnevio.client;

import com.telnevio.TelneVio;
import com.telnevio.ScpConfig;
import com.telnevio.network.HitFxPayload;
import com.telnevio.system.HitStyle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side presentation of a received hit — the screen treatment and the
 * death cinematic, both driven from client state.
 */
public final class HitFx {
    private HitFx() {
    }

    private static final Identifier VIGNETTE = TelneVio.id("textures/gui/vignette.png");
    private static final Identifier NOISE = TelneVio.id("textures/gui/nvg_noise.png");

    /** Death scene length in ticks. */
    public static final int DEATH_TICKS = 36;

    private static final RandomSource RANDOM = RandomSource.create();

    // ---- Death cinematic state -------------------------------------------------
    private static int deathAge = -1;
    private static int killerId = -1;
    private static HitStyle deathStyle = HitStyle.BLOOD;
    private static String killerLabel = "";

    // ---- Hit flash state -------------------------------------------------------
    private static int hitAge = -1;
    private static int hitLength;
    private static HitStyle hitStyle = HitStyle.IMPACT;

    public static void receive(HitFxPayload payload) {
        double intensity = ScpConfig.EFFECT_INTENSITY.get();
        // Zero intensity turns off both the flash and the death scene.
        if (intensity <= 0) {
            return;
        }
        HitStyle style = HitStyle.of(payload.attackerType(), payload.cause());

        if (payload.fatal()) {
            if (!ScpConfig.DEATH_CINEMATIC.get()) {
                return;
            }
            Minecraft mc = Minecraft.getInstance();
            // A negative attacker id means there is no killer. The entity is looked up once here
            // just for the label; the camera looks it up again each frame by id.
            Entity killer = (mc.level != null && payload.attackerId() >= 0)
                    ? mc.level.getEntity(payload.attackerId()) : null;
            deathAge = 0;
            killerId = payload.attackerId();
            deathStyle = style;
            killerLabel = HitStyle.label(payload.attackerType(), killer);
            hitAge = -1; // the death scene replaces any flash in progress
            return;
        }

        // Non-fatal hits are ignored while a death scene is running.
        if (ScpConfig.HIT_EFFECTS.get() && deathAge < 0) {
            hitAge = 0;
            hitStyle = style;
            // Glitch and static dwell longest; an impact is the shortest.
            hitLength = style == HitStyle.IMPACT ? 6 : (style == HitStyle.GLITCH || style == HitStyle.STATIC) ? 10 : 8;
        }
    }

    /** True while the death scene is playing. */
    public static boolean playingDeath() {
        // -1 means idle, and the scene covers ages 0 to 35.
        return deathAge >= 0 && deathAge < DEATH_TICKS;
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (deathAge >= 0) {
            deathAge++;
            // The 10-tick wait keeps a player who is still alive when the packet arrives from
            // ending the scene on the very next tick.
            boolean respawned = mc.player != null && mc.player.isAlive() && deathAge > 10;
            // End early once the player is alive again.
            if (deathAge >= DEATH_TICKS || respawned) {
                deathAge = -1;
            }
        }
        // The flash lasts hitLength ticks and then returns to -1.
        if (hitAge >= 0 && ++hitAge >= hitLength) {
            hitAge = -1;
        }
    }

    /** Clears any death scene or hit flash in progress. */
    public static void reset() {
        deathAge = -1;
        hitAge = -1;
    }

    /**
     * Unclamped here; render caps it at 1.5, but the camera shake uses it as is.
     */
    private static float intensity() {
        return ScpConfig.EFFECT_INTENSITY.get().floatValue();
    }

    // ---- Camera ----------------------------------------------------------------

    public static void cameraAngles(ClientHooks.Angles angles) {
        float partial = (float) angles.getPartialTick();
        Minecraft mc = Minecraft.getInstance();

        if (playingDeath()) {
            float t = (deathAge + partial) / DEATH_TICKS;
            Entity killer = (mc.level != null && killerId >= 0) ? mc.level.getEntity(killerId) : null;

            LocalPlayer player = mc.player;
            if (killer != null && player != null) {
                // Turn toward the killer, eased over the first quarter of the scene.
                Vec3 eye = player.getEyePosition(partial);
                Vec3 to = killer.getEyePosition(partial).subtract(eye);
                float targetYaw = (float) (Mth.atan2(to.z, to.x) * (180 / Math.PI)) - 90f;
                float targetPitch = (float) (-Mth.atan2(to.y,
                        Math.sqrt(to.x * to.x + to.z * to.z)) * (180 / Math.PI));

                // The turn completes at t = 0.25, which is 9 of the 36 ticks.
                float k = Mth.clamp(t * 4f, 0f, 1f);
                k = k * k * (3 - 2 * k); // smoothstep
                // wrapDegrees picks the short way round, so going from 170 to -170 turns 20
                // degrees, not 340.
                angles.setYaw(angles.getYaw() + Mth.wrapDegrees(targetYaw - angles.getYaw()) * k);
                angles.setPitch(Mth.lerp(k, angles.getPitch(), targetPitch));
            }
            // The shake falls from 4 to 1.2 times intensity over the scene.
            shake(angles, (1f - t * 0.7f) * 4f * intensity(), deathAge + partial);
        } else if (hitAge >= 0) {
            // Goes from 1 to 0 over the flash; squaring it makes it drop off quickly.
            float fade = 1f - (hitAge + partial) / hitLength;
            shake(angles, fade * fade * (hitStyle == HitStyle.IMPACT ? 3f : 2f) * intensity(), hitAge + partial);
        }
    }

    /** Sinusoidal jolt on yaw, pitch and roll, scaled by {@code amount}. */
    private static void shake(ClientHooks.Angles angles, float amount, float t) {
        // Different frequencies and phases keep the three axes from moving together. The offsets
        // are added to the angles already there.
        angles.setYaw(angles.getYaw() + (float) Math.sin(t * 2.9) * amount * 0.6f);
        angles.setPitch(angles.getPitch() + (float) Math.sin(t * 3.7 + 1.1) * amount * 0.5f);
        angles.setRoll(angles.getRoll() + (float) Math.sin(t * 2.3 + 2.0) * amount);
    }

    // ---- Screen ----------------------------------------------------------------

    public static void render(GuiGraphicsExtractor g, float partial) {
        Minecraft mc = Minecraft.getInstance();
        int w = g.guiWidth();
        int h = g.guiHeight();
        float power = Mth.clamp(intensity(), 0f, 1.5f);

        if (playingDeath()) {
            float t = Mth.clamp((deathAge + partial) / DEATH_TICKS, 0f, 1f);
            // Fully faded in at t = 1/3, which is 12 ticks.
            float fadeIn = Mth.clamp(t * 3f, 0f, 1f);
            overlay(g, deathStyle, w, h, fadeIn * power, deathAge + partial, true);

            // From 75% of the scene the screen dims toward black.
            g.fill(0, 0, w, h, ClientCompat.argb(0, 0, 0, Mth.clamp((t - 0.75f) * 3.2f, 0f, 0.8f)));

            // The line types itself, two characters per tick after a short delay.
            String full = Component.translatable("hud.telnevio.terminated", killerLabel).getString();
            // Typing starts at deathAge 5 with 2 characters.
            int shown = Math.min(full.length(), Math.max(0, deathAge - 4) * 2);
            // Ticks 9, 18 and 27 hide the text.
            if (shown > 0 && deathAge % 9 != 0) { // brief blink every ninth tick
                String text = full.substring(0, shown);
                int y = h / 2 - 12;
                // Centred on the full string, so the text does not shift sideways while it types
                // out.
                int x = (w - mc.font.width(full)) / 2;
                // Dark backing behind the line.
                g.fill(x - 6, y - 5, x + mc.font.width(full) + 6, y + 13, 0xB0_000000);
                // Jitters sideways for the first few ticks.
                g.text(mc.font, text, x + (deathAge < 8 ? RANDOM.nextInt(3) - 1 : 0), y, 0xFFE02020);
                // The subline shows along with the line.
                String sub = Component.translatable("hud.telnevio.terminated.sub").getString();
                g.centeredText(mc.font, sub, w / 2, y + 20, 0xFFB0B0B0);
            }
            return;
        }

        if (hitAge >= 0) {
            float fade = 1f - (hitAge + partial) / hitLength;
            overlay(g, hitStyle, w, h, fade * 0.7f * power, hitAge + partial, false);
        }
    }

    /**
     * The treatment layer. Alphas are scaled by {@code strength}; at or below
     * 0.01 nothing is drawn.
     */
    private static void overlay(GuiGraphicsExtractor g, HitStyle style, int w, int h,
                                float strength, float t, boolean death) {
        if (strength <= 0.01f) {
            return;
        }
        // The style colour is unpacked from 0xRRGGBB into 0..1 channels.
        float r = ((style.rgb >> 16) & 0xFF) / 255f;
        float gr = ((style.rgb >> 8) & 0xFF) / 255f;
        float b = (style.rgb & 0xFF) / 255f;

        switch (style) {
            case STATIC -> {
                // A time-varying UV offset scrolls the noise sheet.
                int su = (int) (t * 37) % 256;
                int sv = (int) (t * 53) % 256;
                ClientCompat.blit(g, NOISE, 0, 0, w, h, su, sv, 256, 256, 256, 256,
                        ClientCompat.argb(0.85f, 0.85f, 0.85f, Mth.clamp(strength * 0.8f, 0f, 0.9f)));
                bands(g, w, h, 4, 0x40FFFFFF, strength); // light horizontal tears
            }
            case GLITCH -> {
                // Cyan and magenta tears.
                bands(g, w, h, 7, 0x6030E0FF, strength);
                bands(g, w, h, 5, 0x60FF30C0, strength);
            }
            // A white flash capped at 35% of strength.
            case IMPACT -> g.fill(0, 0, w, h, ClientCompat.argb(1, 1, 1, strength * 0.35f));
            case FIRE -> {
                g.fill(0, 0, w, h, ClientCompat.argb(r, gr, b, strength * 0.25f));
                ClientCompat.blit(g, VIGNETTE, 0, 0, w, h, 0, 0, 256, 256, 256, 256,
                        ClientCompat.argb(r, gr * 0.6f, 0f, strength));
            }
            default -> {
                // Blood, corrosion, generic: the vignette carries all of it. Death
                // additionally tints the whole screen toward the style's colour.
                if (death) {
                    // Corrosion tints harder than the other styles, at 0.55 against 0.3.
                    g.fill(0, 0, w, h, ClientCompat.argb(r, gr, b,
                            strength * (style == HitStyle.CORROSION ? 0.55f : 0.3f)));
                }
                ClientCompat.blit(g, VIGNETTE, 0, 0, w, h, 0, 0, 256, 256, 256, 256,
                        ClientCompat.argb(r, gr, b, Mth.clamp(strength, 0f, 1f)));
            }
        }
    }

    private static void bands(GuiGraphicsExtractor g, int w, int h, int count, int argb, float strength) {
        // Scales the colour's own alpha. Example: 0x60 (96) at strength 0.5 becomes 48.
        int alpha = (int) (((argb >>> 24) & 0xFF) * Mth.clamp(strength, 0f, 1f));
        int color = (alpha << 24) | (argb & 0x00FFFFFF);
        for (int i = 0; i < count; i++) {
            // The bounds are kept at least 1 because nextInt rejects zero when the GUI size is
            // zero.
            int y = RANDOM.nextInt(Math.max(1, h));
            // Starts between -w/6 and roughly w/6. Each band is w wide and 1 to 6 pixels tall, so
            // it overhangs an edge.
            int x = RANDOM.nextInt(Math.max(1, w / 3)) - w / 6;
            g.fill(x, y, x + w, y + 1 + RANDOM.nextInt(6), color);
        }
    }
}

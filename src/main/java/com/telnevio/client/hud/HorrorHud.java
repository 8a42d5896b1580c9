package com.telnevio.client.hud;

import com.telnevio.TelneVio;
import com.telnevio.client.ClientCompat;
import com.telnevio.client.ClientHorror;
import com.telnevio.item.NightVisionGogglesItem;
import com.telnevio.registry.ModTags;
import com.telnevio.system.SanitySystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/**
 * Screen-space horror feedback: the blink-eyelid coverage, the pulsing low-sanity
 * vignette, the night-vision display, and the blink and sanity meters.
 */
public final class HorrorHud {

    private static final Identifier VIGNETTE = TelneVio.id("textures/gui/vignette.png");
    private static final Identifier NVG_MASK = TelneVio.id("textures/gui/nvg_mask.png");
    private static final Identifier NVG_NOISE = TelneVio.id("textures/gui/nvg_noise.png");
    private static final Identifier BLINK_ICON = TelneVio.id("textures/gui/blink_icon.png");
    private static final Identifier SANITY_ICON = TelneVio.id("textures/gui/sanity_icon.png");
    private static final int SEGMENTS = 20;
    /**
     * Starts at full sanity so the meter eases down from a full bar, and starts at zero alpha so
     * it begins hidden.
     */
    private static float shownSanity = 100f;
    private static float sanityAlpha;

    private HorrorHud() {}

    /** Fullscreen visual effects, drawn before the regular HUD elements. */
    public static void renderScreenEffects(GuiGraphicsExtractor g, float partialTick) {
        var mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;
        int w = g.guiWidth();
        int h = g.guiHeight();
        // Game ticks plus the partial tick, so the effects move smoothly between ticks instead of
        // stepping once per tick.
        double time = mc.level.getGameTime() + partialTick;

        // Night-vision goggles: green tint, scrolling noise and the goggle mask.
        if (NightVisionGogglesItem.isWearingActive(player)) {
            g.fill(0, 0, w, h, 0x3012C83A);
            float flutter = 0.45f + 0.05f * (float) Math.sin(time * 1.7);
            // Cast before the modulo, so the noise offset wraps within the 256-pixel texture
            // height; time 100 gives 300 % 256 = 44.
            int drift = (int) (time * 3) % 256;
            ClientCompat.blit(g, NVG_NOISE, 0, 0, w, h, 0, drift, 256, 256, 256, 256,
                    ClientCompat.argb(0.35f, 1f, 0.45f, flutter));
            ClientCompat.blit(g, NVG_MASK, 0, 0, w, h, 0, 0, 256, 256, 256, 256, 0xFFFFFFFF);
        }

        float sanity = ClientHorror.sanity;

        // Pocket dimension: a bruised amber tint at the edges.
        if (mc.level.dimension() == ModTags.POCKET_DIMENSION) {
            ClientCompat.blit(g, VIGNETTE, 0, 0, w, h, 0, 0, 256, 256, 256, 256,
                    ClientCompat.argb(0.25f, 0.12f, 0.04f, 0.55f));
        }

        // Low-sanity vignette: closes in as sanity falls, pulses when close
        // to breaking.
        if (sanity < 60f) {
            float depth = (60f - sanity) / 60f; // 0 just below 60 → 1 at zero
            // Capped at 0.95 here; only the pulse below can push it up to 1.
            float alpha = Mth.clamp(depth * 0.95f, 0f, 0.95f);
            if (sanity < 30f) {
                // A sine clipped at zero and raised to the 8th power gives short, sharp spikes.
                // The rate rises as sanity falls, from 0.35 at 30 to 0.85 at zero.
                double pulse = Math.pow(Math.max(0, Math.sin(time * (0.35 + (30f - sanity) / 60f))), 8);
                // The factor runs from 0.8 to 1.1, so between pulses the vignette is dimmer than
                // its base alpha.
                alpha = Mth.clamp(alpha * (0.8f + 0.3f * (float) pulse), 0f, 1f);
            }
            // Red ramps from 0 at sanity 25 up to 0.55 at zero; sanity 12.5 gives 0.275.
            float redTint = sanity < 25f ? (25f - sanity) / 25f * 0.55f : 0f;
            ClientCompat.blit(g, VIGNETTE, 0, 0, w, h, 0, 0, 256, 256, 256, 256,
                    ClientCompat.argb(redTint, 0f, 0f, alpha));
        }

        // Breach in the overworld: the vignette pulses red.
        if (ClientHorror.breach && mc.level.dimension() == Level.OVERWORLD) {
            // Only the positive half of the sine darkens the screen. Squaring it softens the
            // onset, and one cycle takes about 39 ticks.
            float darkness = (float) Math.max(0, Math.sin(time * 0.16));
            ClientCompat.blit(g, VIGNETTE, 0, 0, w, h, 0, 0, 256, 256, 256, 256,
                    ClientCompat.argb(0.9f, 0f, 0f, 0.28f * darkness * darkness));
        }

        // Blink lid: a smooth eased cover that closes from the top and bottom;
        // when fully shut one extra row makes sure the halves meet.
        float lid = Mth.lerp(partialTick, ClientHorror.lidPrev, ClientHorror.lid);
        // A lid this nearly open draws nothing.
        if (lid > 0.001f) {
            // Smoothstep easing, so the lid starts and stops slowly; 0.5 stays 0.5.
            float eased = lid * lid * (3 - 2 * lid);
            // Ceil plus the extra row closes odd heights. With h 241, the half is 120.5, ceil
            // gives 121, plus 1 gives 122, so the two fills overlap.
            int cover = (int) Math.ceil(eased * (h / 2f)) + (eased >= 0.999f ? 1 : 0);
            g.fill(0, 0, w, cover, 0xFF000000);
            g.fill(0, h - cover, w, h, 0xFF000000);
        }
    }

    /** The blink + sanity meters, drawn above the hotbar. */
    public static void renderMeters(GuiGraphicsExtractor g, float partialTick) {
        var mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.gui.hud.isHidden() || player.isSpectator()) return;
        int x = 6;
        int y = g.guiHeight() - 18;

        // The sanity meter eases toward the real value and fades in only when relevant.
        shownSanity += (ClientHorror.sanity - shownSanity) * 0.15f;
        boolean wanted = ClientHorror.sanity < 99.5f || ClientHorror.blinkActive || ClientHorror.breach;
        // Fades in over 20 calls and out over 50.
        sanityAlpha = Mth.clamp(sanityAlpha + (wanted ? 0.05f : -0.02f), 0f, 1f);
        if (sanityAlpha > 0.02f && !player.isCreative()) {
            // The colour constants below are plain RGB, so the fade alpha is ORed into the top
            // byte.
            int a = (int) (sanityAlpha * 255f) << 24;
            ClientCompat.blit(g, SANITY_ICON, x, y - 4, 16, 16, 0, 0, 16, 16, 16, 16,
                    ClientCompat.argb(1f, 1f, 1f, sanityAlpha));
            float frac = shownSanity / SanitySystem.MAX;
            int color = frac > 0.6f ? 0x6FC7D8 : frac > 0.3f ? 0xD8B34A : 0xC0392B;
            // Below 15% the colour flips every 6 game ticks.
            if (frac < 0.15f && mc.level.getGameTime() / 6 % 2 == 0) {
                color = 0xFF5040;
            }
            bar(g, x + 20, y + 2, frac, a | color, a | 0x202020);
        }

        // Blink meter: segmented, flashing when the eyes are about to close.
        if (ClientHorror.blinkActive && !player.isCreative()) {
            int by = y - 16;
            ClientCompat.blit(g, BLINK_ICON, x, by - 4, 16, 16, 0, 0, 16, 16, 16, 16, 0xFFFFFFFF);
            // Shut eyes always show an empty meter.
            float frac = ClientHorror.eyesClosed() ? 0f : ClientHorror.blinkFraction(partialTick);
            // Ceil keeps at least one segment lit while any time remains.
            int filled = Mth.ceil(frac * SEGMENTS);
            boolean warn = frac < 0.25f && mc.level.getGameTime() / 4 % 2 == 0;
            for (int i = 0; i < SEGMENTS; i++) {
                int sx = x + 20 + i * 4;
                // Every segment gets the dark background; lit ones are drawn over it.
                g.fill(sx, by + 2, sx + 3, by + 8, 0xFF1A1A1A);
                if (i < filled) {
                    g.fill(sx, by + 2, sx + 3, by + 8, warn ? 0xFFE04030 : 0xFFE8E8E8);
                }
            }
        }
    }

    private static void bar(GuiGraphicsExtractor g, int x, int y, float frac, int color, int back) {
        // The bar is 79 px wide with a 1 px border from the back fill. Frac is clamped, so a value
        // past 0..1 never overflows the border.
        int width = 79;
        g.fill(x - 1, y - 1, x + width + 1, y + 7, back);
        g.fill(x, y, x + Math.round(width * Mth.clamp(frac, 0f, 1f)), y + 6, color);
    }
}

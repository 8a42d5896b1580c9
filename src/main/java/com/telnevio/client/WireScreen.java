/*
 * Shows a four-wire matching panel tied to the block position box. The left wire ends sit in a
 * fixed colour order, while the right-hand tags are shuffled from a seed. One click on an
 * unfinished wire end picks it up, and a click on a tag either completes that colour or sets off a
 * shock flash; each outcome is sent to the server as a FacilityActionPayload carrying box.
 * Rendering reads the same order, done, held and flash state that clicks and ticks change.
 */
package com.telnevio.client;

import com.telnevio.network.FacilityActionPayload;
import com.telnevio.platform.Platform;
import com.telnevio.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;

/**
 * Wire-matching minigame: drag each of the four wires from its left end onto the tag
 * of the same colour. A wrong match flashes the panel and reports a shock to the server.
 */
public class WireScreen extends Screen {

    /**
     * Opaque ARGB colours indexed by wire number, so left wire i is always drawn in COLORS[i].
     */
    private static final int[] COLORS = {0xFFD23A2A, 0xFF2E6FE0, 0xFFE8C531, 0xFF3FB24A};
    private static final int W = 220;
    private static final int H = 150;

    private final BlockPos box;
    /**
     * order[slot] is the colour index shown at that right-hand tag slot. After the constructor it
     * is always a permutation of 0..3.
     */
    private final int[] order = {0, 1, 2, 3};
    private final boolean[] done = new boolean[4];
    /**
     * Index of the wire currently picked up, or -1 when none is held.
     */
    private int held = -1;
    /**
     * Ticks left of the red shock tint. It is set to 8 on a wrong match and lowered by one per
     * tick.
     */
    private int flash;
    private double mouseX, mouseY;

    public WireScreen(BlockPos box, int seed) {
        super(Component.translatable("screen.telnevio.wires"));
        this.box = box;
        RandomSource random = RandomSource.create(seed);
        // Fisher-Yates shuffle of order, so a given seed always yields the same tag layout.
        for (int i = 3; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int t = order[i];
            order[i] = order[j];
            order[j] = t;
        }
    }

    private int left() {
        return (this.width - W) / 2;
    }

    private int top() {
        return (this.height - H) / 2;
    }

    /**
     * Rows sit 30 pixels below the panel top and 28 apart, at 30, 58, 86 and 114. Because of that
     * spacing, the ±8 hit band in click never covers two rows.
     */
    private int wireY(int i) {
        return top() + 30 + i * 28;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void tick() {
        if (flash > 0) flash--;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return click(event.x(), event.y()) || super.mouseClicked(event, doubleClick);
    }

    private boolean click(double x, double y) {
        int l = left();
        for (int i = 0; i < 4; i++) {
            int wy = wireY(i);
            if (y < wy - 8 || y > wy + 8) continue;
            // grab the left end / drop on the right tag
            if (x >= l + 8 && x <= l + 40 && !done[i]) {
                held = i;
                return true;
            }
            // A tag click counts only while a wire is held. Otherwise the loop moves on, and the
            // click ends up in super.mouseClicked.
            if (x >= l + W - 40 && x <= l + W - 8 && held >= 0) {
                // The match is correct when the tag in slot i shows the held wire's colour.
                if (order[i] == held) {
                    done[held] = true;
                    held = -1;
                    sound(1.6f);
                    // Once all four wires are done, wire_done is sent and the screen closes.
                    if (done[0] && done[1] && done[2] && done[3]) {
                        Platform.sendToServer(new FacilityActionPayload("wire_done", box, 0, 0));
                        onClose();
                    }
                } else {
                    // wrong wire
                    held = -1;
                    flash = 8;
                    Platform.sendToServer(new FacilityActionPayload("wire_shock", box, 0, 0));
                }
                return true;
            }
        }
        return false;
    }

    private void sound(float pitch) {
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(ModSounds.CONSOLE_BEEP.get(), pitch));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        int l = left();
        int t = top();
        g.fill(0, 0, width, height, 0x99000000);
        g.fill(l - 3, t - 3, l + W + 3, t + H + 3, 0xFF3A3D40);
        g.fill(l, t, l + W, t + H, flash > 0 ? 0xFF4A1A14 : 0xFF1C1F22);
        g.centeredText(font, title, l + W / 2, t + 8, 0xFFE6C84A);
        for (int i = 0; i < 4; i++) {
            int y = wireY(i);
            g.fill(l + 8, y - 3, l + 40, y + 3, COLORS[i]);
            g.fill(l + W - 40, y - 7, l + W - 8, y + 7, 0xFF55595D);
            g.fill(l + W - 36, y - 3, l + W - 12, y + 3, COLORS[order[i]]);
            if (done[i]) {
                // slotOf finds the tag slot that carries colour i, so the finished wire is drawn
                // from its left end to that tag.
                int ty = wireY(slotOf(i));
                line(g, l + 40, y, l + W - 40, ty, COLORS[i]);
            }
        }
        if (held >= 0) {
            line(g, l + 40, wireY(held), (int) this.mouseX, (int) this.mouseY, COLORS[held]);
        }
        g.centeredText(font, Component.translatable("screen.telnevio.wires.hint"),
                l + W / 2, t + H - 14, 0xFFA8A8A8);
    }

    private int slotOf(int color) {
        for (int i = 0; i < 4; i++) if (order[i] == color) return i;
        // Because order always holds every colour, the loop returns before reaching this line.
        return color;
    }

    private static void line(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int color) {
        // Draws a dotted line: steps is the larger of the two spans, and a 3x3 dot is placed every
        // second step. Math.max(1, steps) avoids division by zero when both points coincide. From
        // (40,30) to (180,58), for example, steps is 140, which gives 71 dots.
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int s = 0; s <= steps; s += 2) {
            int x = x0 + (x1 - x0) * s / Math.max(1, steps);
            int y = y0 + (y1 - y0) * s / Math.max(1, steps);
            g.fill(x - 1, y - 1, x + 2, y + 2, color);
        }
    }
}

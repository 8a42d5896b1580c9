/*
 * Shows a facility console: one numbered row per ControlConsoleBlock.Action, a status block and a
 * warhead line. A digit key or a click on a row sends a "console" FacilityActionPayload carrying
 * the console position and the row's index in Action.values(), then closes. Status flags and
 * warhead seconds are fixed at construction and are not refreshed while the screen is open.
 */
package com.telnevio.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.telnevio.block.ControlConsoleBlock;
import com.telnevio.network.FacilityActionPayload;
import com.telnevio.platform.Platform;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/** Facility control console screen: numbered actions plus a status readout. */
public class ControlScreen extends Screen {
    /**
     * W is the panel width and LINE the height of one action row, in GUI pixels.
     */
    private static final int W = 260, LINE = 14;

    private final BlockPos console;
    private final int status;
    private final int warheadSeconds;

    public ControlScreen(BlockPos console, int status, int warheadSeconds) {
        super(Component.translatable("screen.telnevio.console"));
        this.console = console;
        this.status = status;
        this.warheadSeconds = warheadSeconds;
    }

    private int left() { return (width - W) / 2; }
    /**
     * The panel height is rows × LINE + 90, the same figure extractRenderState uses, so the panel
     * is centred vertically.
     */
    private int top() { return (height - (ControlConsoleBlock.Action.values().length * LINE + 90)) / 2; }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * The index is an ordinal into Action.values(); the screen closes after sending, so each
     * opening runs at most one action.
     */
    private void run(int index) {
        Platform.sendToServer(new FacilityActionPayload("console", console, index, 0));
        onClose();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Digit keys are handled here first; any other key falls through to Screen, which handles
        // Escape.
        return key(event.key()) || super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return click(event.x(), event.y()) || super.mouseClicked(event, doubleClick);
    }

    private boolean key(int key) {
        // The 1 key selects the first action, the following digit keys the next ones.
        int index = key - InputConstants.KEY_1;
        if (index >= 0 && index < ControlConsoleBlock.Action.values().length) {
            run(index);
            return true;
        }
        return false;
    }

    private boolean click(double x, double y) {
        // Rows start 30 pixels below the panel top, the same offset the rows are drawn at.
        int l = left(), first = top() + 30;
        if (x < l || x > l + W) return false;
        // Example: a click 20 pixels below the first row's top gives floor(20 / 14) = 1, the
        // second action.
        int index = (int) Math.floor((y - first) / LINE);
        if (y >= first && index >= 0 && index < ControlConsoleBlock.Action.values().length) {
            run(index);
            return true;
        }
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Let the world show through; drawn in extractRenderState instead.
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int l = left(), t = top();
        var actions = ControlConsoleBlock.Action.values();
        int h = actions.length * LINE + 90;

        // Dims the whole screen, then draws a 4-pixel border and the panel body over it.
        g.fill(0, 0, width, height, 0xAA000000);
        g.fill(l - 4, t - 4, l + W + 4, t + h + 4, 0xFF2A2D2F);
        g.fill(l, t, l + W, t + h, 0xFF06100A);
        g.text(font, "SITE-19 // FACILITY CONTROL", l + 8, t + 8, 0xFF54E07A);
        g.fill(l + 8, t + 20, l + W - 8, t + 21, 0xFF2C6B3C);

        for (int i = 0; i < actions.length; i++) {
            int y = t + 30 + i * LINE;
            // The hover band uses the same x range and row bounds as click, so the highlighted row
            // is the one a click would run.
            boolean hover = mouseX >= l && mouseX <= l + W && mouseY >= y && mouseY < y + LINE;
            if (hover) g.fill(l + 4, y - 2, l + W - 4, y + LINE - 3, 0xFF12301C);
            g.text(font, Component.literal("[" + (i + 1) + "] ")
                    .append(Component.translatable("screen.telnevio.console." + actions[i].name().toLowerCase(Locale.ROOT))),
                    l + 10, y, 0xFF8CF5A8);
        }

        // Status lines start 6 pixels below the last row, 11 pixels apart, after a divider.
        int y = t + 36 + actions.length * LINE;
        g.fill(l + 8, y - 4, l + W - 8, y - 3, 0xFF2C6B3C);
        // status is a bit set: 1 gas, 2 blackout, 4 loop; a set bit shows the alarm text in red.
        line(g, l, y, "gas", (status & 1) != 0);
        line(g, l, y + 11, "blackout", (status & 2) != 0);
        line(g, l, y + 22, "loop", (status & 4) != 0);
        // Any positive seconds count shows the armed text in red with the count; zero or less
        // shows the safe text.
        g.text(font, warheadSeconds > 0
                        ? Component.translatable("screen.telnevio.console.warhead_armed", warheadSeconds)
                        : Component.translatable("screen.telnevio.console.warhead_safe"),
                l + 10, y + 33, warheadSeconds > 0 ? 0xFFFF4A3A : 0xFF8CF5A8);
        g.text(font, Component.translatable("screen.telnevio.console.hint"),
                l + 10, y + 47, 0xFF4E8A5E);
    }

    /**
     * Picks the ".alarm" or ".ok" translation key for the given status name and colours it to
     * match.
     */
    private void line(GuiGraphicsExtractor g, int l, int y, String key, boolean alarm) {
        g.text(font, Component.translatable("screen.telnevio.console.status." + key + (alarm ? ".alarm" : ".ok")),
                l + 10, y, alarm ? 0xFFFF4A3A : 0xFF8CF5A8);
    }
}

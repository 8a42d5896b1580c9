/*
 * Shows a set of entries as an open book with two pages per spread, turned by the arrow or A/D
 * keys or by clicking either half of the screen. The public constructor opens the field manual,
 * where every page is readable, and archive(filed) opens the archive, where a page's text shows
 * only if that entry's bit is set in the filed mask. Other pages show the designation over
 * redaction bars. Each readable page draws a wrapped title, a rule and a wrapped body from
 * translation keys built from prefix and the entry key.
 */
package com.telnevio.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.telnevio.item.FieldManualItem;
import com.telnevio.system.ScpArchive;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Book-style reader shared by the field manual and the SCP archive, showing two pages per spread.
 * In the archive, entries that are not filed are shown redacted.
 */
public class GuideScreen extends Screen {

    /** Entry keys, one per page. */
    private final String[] entries;
    /**
     * Joined with a dot to the entry key, then suffixed with ".title" or ".body" to form the
     * translation keys.
     */
    private final String prefix;
    /** Which entries are filed (bit N = entry N). -1L for the field manual. */
    private final long filed;
    /**
     * Switches on redaction for unfiled entries and picks the hint that reports the filed count.
     */
    private final boolean archive;

    private static final int PAGE_W = 175;
    private static final int PAGE_H = 220;

    /**
     * Index of the open spread; turn keeps it within 0 to spreads() minus 1.
     */
    private int spread;

    public GuideScreen() {
        // The int -1 widens to a long with every bit set.
        this("screen.telnevio.guide", FieldManualItem.ENTRIES, "guide.telnevio", -1, false);
    }

    public static GuideScreen archive(long filed) {
        return new GuideScreen("screen.telnevio.archive", ScpArchive.DOCS,
                "doc.telnevio", filed, true);
    }

    private GuideScreen(String title, String[] entries, String prefix, long filed, boolean archive) {
        super(Component.translatable(title));
        this.entries = entries;
        this.prefix = prefix;
        this.filed = filed;
        this.archive = archive;
    }

    private int spreads() {
        // Rounds up, so 5 entries give 3 spreads, and the last spread's right page stays empty.
        return (entries.length + 1) / 2;
    }

    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        return key(event.key()) || super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A click left of the centre line turns back and any other click turns forward; the click
        // is always consumed.
        turn(event.x() < width / 2.0 ? -1 : 1);
        return true;
    }

    private boolean key(int key) {
        // Previous page
        if (key == InputConstants.KEY_LEFT || key == InputConstants.KEY_A) { turn(-1); return true; }
        // Next page
        if (key == InputConstants.KEY_RIGHT || key == InputConstants.KEY_D) { turn(1); return true; }
        return false;
    }

    private void turn(int by) {
        // Clamps to the valid range; with no entries spreads() is 0, the inner min gives -1 and
        // the outer max brings it to 0.
        spread = Math.max(0, Math.min(spreads() - 1, spread + by));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The world stays visible behind the book.
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int cx = width / 2;
        int top = (height - PAGE_H) / 2;
        g.fill(0, 0, width, height, 0xB0000000);

        // The cover, the two pages, then the spine.
        g.fill(cx - PAGE_W - 8, top - 6, cx + PAGE_W + 8, top + PAGE_H + 6, 0xFF2B2622);
        g.fill(cx - PAGE_W - 2, top, cx - 1, top + PAGE_H, 0xFFE9E1CC);
        g.fill(cx + 1, top, cx + PAGE_W + 2, top + PAGE_H, 0xFFE9E1CC);
        g.fill(cx - 1, top, cx + 1, top + PAGE_H, 0xFFB8AE95);

        for (int side = 0; side < 2; side++) {
            // Spread 1 shows entries 2 and 3; the break leaves the right page blank when no entry
            // is left.
            int index = spread * 2 + side;
            if (index >= entries.length) break;
            int x = (side == 0 ? cx - PAGE_W + 6 : cx + 10);
            page(g, index, x, top + 10);
        }

        g.centeredText(font,
                archive ? Component.translatable("screen.telnevio.archive.hint",
                        spread + 1, spreads(), Long.bitCount(filed), entries.length)
                        : Component.translatable("screen.telnevio.guide.hint", spread + 1, spreads()),
                cx, top + PAGE_H + 12, 0xFFBBBBBB);
    }

    private void page(GuiGraphicsExtractor g, int index, int x, int y) {
        int width = PAGE_W - 16;
        String key = prefix + "." + entries[index];
        // Outside the archive every page is readable and the mask is not checked.
        boolean readable = !archive || (filed & (1L << index)) != 0;

        g.text(font, Component.literal("§ " + (index + 1)), x, y, 0xFF7A2A1E, false);

        if (!readable) {
            // Unfiled: designation only, followed by redaction bars.
            g.text(font, Component.literal("SCP-" + entries[index]), x, y + 12, 0xFF1E1A16, false);
            g.fill(x, y + 25, x + width, y + 26, 0xFF7A2A1E);
            for (int bar = 0; bar < 9; bar++)
                g.fill(x, y + 32 + bar * 12, x + width - (bar * 37 % 50), y + 40 + bar * 12, 0xFF141414);
            g.centeredText(font, Component.translatable("screen.telnevio.archive.redacted"),
                    x + width / 2, y + 150, 0xFF7A2A1E);
            return;
        }

        List<FormattedCharSequence> title = font.split(Component.translatable(key + ".title"), width);
        int line = y + 12;
        for (FormattedCharSequence seq : title) {
            g.text(font, seq, x, line, 0xFF1E1A16, false);
            line += 10;
        }
        // The rule sits just below the last wrapped title line, wherever the title ends.
        g.fill(x, line + 1, x + width, line + 2, 0xFF7A2A1E);
        line += 6;

        for (FormattedCharSequence seq : font.split(Component.translatable(key + ".body"), width)) {
            // Lines that would reach the page's bottom margin are dropped, so a long body is cut
            // off without a further page.
            if (line > y + PAGE_H - 22) break;
            g.text(font, seq, x, line, 0xFF3A332B, false);
            line += 9;
        }
    }
}

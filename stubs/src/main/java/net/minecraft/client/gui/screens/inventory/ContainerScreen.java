// Stand-in for Minecraft's ContainerScreen: the generic chest screen of a menu, centred; draws its background and
// labels (not the items); a click on a slot goes to the server's menu (with shift, a quick move); closing it closes
// the menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

/**
 * Unlike the game's container screen, this one draws no items, and a slot click only sends the
 * container id, slot, button and click type, without first applying the click to the client's copy
 * of the menu.
 */
public class ContainerScreen extends Screen {
    private static final Identifier CONTAINER_BACKGROUND =
            Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");
    private static final int IMAGE_WIDTH = 176;
    private static final int LABEL_COLOR = 0xFF404040;

    private final ChestMenu menu;
    private final Component playerInventoryTitle = Component.translatable("container.inventory");
    private final int imageHeight;
    private int leftPos;
    private int topPos;

    public ContainerScreen(ChestMenu menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.imageHeight = 114 + menu.getRowCount() * 18;
    }

    @Override
    protected void init() {
        leftPos = (width - IMAGE_WIDTH) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int rows = menu.getRowCount() * 18 + 17;
        graphics.blit(RenderPipelines.GUI_TEXTURED, CONTAINER_BACKGROUND, leftPos, topPos, 0, 0, IMAGE_WIDTH, rows,
                IMAGE_WIDTH, rows, 256, 256, -1);
        graphics.blit(RenderPipelines.GUI_TEXTURED, CONTAINER_BACKGROUND, leftPos, topPos + rows, 0, 126, IMAGE_WIDTH,
                96, IMAGE_WIDTH, 96, 256, 256, -1);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(font, title, leftPos + 8, topPos + 6, LABEL_COLOR, false);
        graphics.text(font, playerInventoryTitle, leftPos + 8, topPos + imageHeight - 94, LABEL_COLOR, false);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (Slot slot : menu.slots) {
            double x = event.x() - leftPos - slot.x;
            double y = event.y() - topPos - slot.y;
            if (x >= -1 && x < 17 && y >= -1 && y < 17) {
                ClickType type = event.hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP;
                Minecraft.getInstance().getConnection().getConnection().send(
                        new ServerboundContainerClickPacket(menu.containerId, slot.index, event.button(), type));
                return true;
            }
        }
        // A click on no slot is dropped here, whereas the game's screen sends a click on slot -999
        // when it lands outside the window, throwing the carried stack.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().player.closeContainer();
    }
}

// Stand-in for Minecraft's WrittenBookContent: a signed book's title, author and pages; no filtering or resolving.
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.network.chat.Component;

public record WrittenBookContent(String title, String author, List<Component> pages) {
    public List<Component> getPages(boolean filtered) {
        return this.pages;
    }
}

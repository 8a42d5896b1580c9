// Stand-in for Minecraft's WritableBookContent: the pages of a book being written, kept as plain text; no filtering.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.stream.Stream;

public record WritableBookContent(List<String> pages) {
    public Stream<String> getPages(boolean filtered) {
        return this.pages.stream();
    }
}

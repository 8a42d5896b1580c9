package com.telnevio.compat;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/**
 * Tooltip lines as a list, for item code that adds its lines to a {@code List}: each line added is
 * handed on at once to the tooltip's consumer.
 */
public final class TooltipList extends AbstractList<Component> {
    private final Consumer<Component> out;
    private final List<Component> lines = new ArrayList<>();

    public TooltipList(Consumer<Component> out) {
        this.out = out;
    }

    @Override
    public boolean add(Component line) {
        out.accept(line);
        return lines.add(line);
    }

    @Override
    public Component get(int index) {
        return lines.get(index);
    }

    @Override
    public int size() {
        return lines.size();
    }
}

// Stand-in for Minecraft's ListTag: keeps its tags in a list.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> tags = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return tags.get(index);
    }

    @Override
    public int size() {
        return tags.size();
    }

    /**
     * Only add is overridden, so set and remove throw AbstractList's
     * UnsupportedOperationException, unlike the game's ListTag.
     */
    @Override
    public void add(int index, Tag tag) {
        tags.add(index, tag);
    }

    public CompoundTag getCompoundOrEmpty(int index) {
        return index >= 0 && index < tags.size() && tags.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public int getIntOr(int index, int fallback) {
        return index >= 0 && index < tags.size() && tags.get(index) instanceof NumericTag tag ? tag.value.intValue() : fallback;
    }

    public String getStringOr(int index, String fallback) {
        return index >= 0 && index < tags.size() && tags.get(index) instanceof StringTag tag ? tag.value() : fallback;
    }
}

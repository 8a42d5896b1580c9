// Stand-in for Minecraft's ItemCooldowns: keeps each item's cooldown end and counts its owner's ticks; no cooldown groups or client sync.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> ends = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(ItemStack stack) {
        Integer end = this.ends.get(stack.getItem());
        return end != null && end > this.tickCount;
    }

    public void addCooldown(ItemStack stack, int ticks) {
        this.ends.put(stack.getItem(), this.tickCount + ticks);
    }

    public void tick() {
        this.tickCount++;
        this.ends.values().removeIf(end -> end <= this.tickCount);
    }
}

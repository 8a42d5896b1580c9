/*
 * Tags an item with one fixed accessory category, chosen when it is constructed and read back
 * through kind().
 */
package com.telnevio.item;

import net.minecraft.world.item.Item;

/** Gear mounted on the vest / in the rig. */
public class VestAccessoryItem extends Item {
    public enum Kind {
        FLASHLIGHT,
        RADIO,
        CARD_HOLDER,
        POUCHES,
        DETECTOR,
        MEDKIT,
        ARMOR_PLATE,
        GLOWSTICK
    }

    /**
     * Assigned only in the constructor; no null check is made here.
     */
    private final Kind kind;

    public VestAccessoryItem(Kind kind, Item.Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }
}

/*
 * Describes the four armor pieces, each tied to its equipment slot and to the matching vanilla
 * ArmorType. Each piece also carries a durability unit that callers scale by a material
 * multiplier.
 */
package com.telnevio.item;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.equipment.ArmorType;

public enum ArmorPiece {
    HELMET("helmet", EquipmentSlot.HEAD, 11),
    CHESTPLATE("chestplate", EquipmentSlot.CHEST, 16),
    LEGGINGS("leggings", EquipmentSlot.LEGS, 15),
    BOOTS("boots", EquipmentSlot.FEET, 13);

    private final String name;
    private final EquipmentSlot slot;
    private final int durabilityUnit;

    ArmorPiece(String name, EquipmentSlot slot, int durabilityUnit) {
        this.name = name;
        this.slot = slot;
        this.durabilityUnit = durabilityUnit;
    }

    public String getName() {
        return this.name;
    }

    public EquipmentSlot slot() {
        return this.slot;
    }

    /**
     * Durability is the piece's unit times the multiplier. For example, CHESTPLATE with multiplier
     * 15 gives 16 × 15 = 240.
     */
    public int getDurability(int multiplier) {
        return this.durabilityUnit * multiplier;
    }

    public ArmorType vanilla() {
        return switch (this) {
            case HELMET -> ArmorType.HELMET;
            case CHESTPLATE -> ArmorType.CHESTPLATE;
            case LEGGINGS -> ArmorType.LEGGINGS;
            case BOOTS -> ArmorType.BOOTS;
        };
    }
}

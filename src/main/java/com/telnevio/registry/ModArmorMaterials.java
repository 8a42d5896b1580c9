package com.telnevio.registry;

import com.telnevio.TelneVio;

import java.util.EnumMap;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Util;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAssets;

/**
 * Armor materials consumed by the equipment system.
 * <p>
 * Each material declares its durability, per-slot defence, enchantability, equip sound,
 * toughness and knockback resistance. {@link Material} wraps the vanilla
 * {@code ArmorMaterial} record and points repairs at a per-material tag
 * ({@code data/telnevio/tags/item/repairs_<material>.json}).
 */
public final class ModArmorMaterials {
    /** Class-D jumpsuit. */
    public static final Material CLASS_D = new Material("classd", 6, new int[]{0, 2, 1, 0}, 8, 0,
            () -> Items.WOOL.pick(DyeColor.ORANGE), 0f, 0f);

    /** MTF armor. */
    public static final Material MTF = new Material("mtf", 30, new int[]{3, 8, 6, 3}, 10, 2, () -> Items.IRON_INGOT, 2f, 0.05f);

    /** Hazmat suit. */
    public static final Material HAZMAT = new Material("hazmat", 12, new int[]{1, 3, 2, 1}, 12, 0,
            () -> Items.WOOL.pick(DyeColor.YELLOW), 0f, 0f);

    /** Goggles. */
    public static final Material GOGGLES = new Material("goggles", 5, new int[]{1, 0, 0, 0}, 5, 1, () -> Items.REDSTONE, 0f, 0f);

    /**
     * The constants build their vanilla records while this class initialises, which happens on the
     * first call to init() or the first use of a constant.
     */
    private ModArmorMaterials() {}

    public static void init() {
        // touching the class initialises the constants
    }

    /**
     * Every stat an {@link ArmorMaterial} record needs, under our names.
     */
    public static final class Material {
        public final String name;
        public final int durability;
        private final ArmorMaterial vanilla;

        /**
         * The defence array is ordered helmet, chestplate, leggings, boots and needs at least four
         * entries, or this throws an ArrayIndexOutOfBoundsException. The equip value is a sound
         * code, described below.
         */
        Material(String name, int durability, int[] defence, int enchantability, int equip,
                Supplier<Item> repair, float toughness, float knockbackResistance) {
            this.name = name;
            this.durability = durability;
            // The repair tag is named from the material, so "mtf" gives
            // TelneVio.id("repairs_mtf"). A matching tag file must exist for repairs to accept
            // anything.
            TagKey<Item> repairTag = TagKey.create(Registries.ITEM, TelneVio.id("repairs_" + name));
            EnumMap<ArmorType, Integer> defense = Util.make(new EnumMap<>(ArmorType.class), slots -> {
                slots.put(ArmorType.HELMET, defence[0]);
                slots.put(ArmorType.CHESTPLATE, defence[1]);
                slots.put(ArmorType.LEGGINGS, defence[2]);
                slots.put(ArmorType.BOOTS, defence[3]);
                // The body slot mirrors the chestplate.
                slots.put(ArmorType.BODY, defence[1]);
            });
            // A code of 2 selects the netherite sound and 1 selects iron. Any other value,
            // including CLASS_D's 0, falls back to leather.
            Holder<SoundEvent> equipSound = equip == 2 ? SoundEvents.ARMOR_EQUIP_NETHERITE
                    : equip == 1 ? SoundEvents.ARMOR_EQUIP_IRON : SoundEvents.ARMOR_EQUIP_LEATHER;
            // The equipment asset key reuses the material name, so renaming a material also
            // changes the asset it looks for.
            this.vanilla = new ArmorMaterial(durability, defense, enchantability, equipSound,
                    toughness, knockbackResistance, repairTag, ResourceKey.create(EquipmentAssets.ROOT_ID, TelneVio.id(name)));
        }

        /** The vanilla record armor items are constructed from. */
        public ArmorMaterial vanilla() {
            return vanilla;
        }
    }
}

// Stand-in for Minecraft's EquipmentAsset: names the look of worn equipment.
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {
}

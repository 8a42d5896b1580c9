// Stand-in for Minecraft's Enchantment: a data-driven enchantment, named by holders.
package net.minecraft.world.item.enchantment;

public final class Enchantment {
}

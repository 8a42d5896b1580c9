// Stand-in for Minecraft's RecipeDisplay: how a recipe is shown, with its result slot.
package net.minecraft.world.item.crafting.display;

public interface RecipeDisplay {
    SlotDisplay result();
}

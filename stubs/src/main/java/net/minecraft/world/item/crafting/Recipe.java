// Stand-in for Minecraft's Recipe: a recipe, shown through its displays.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.crafting.display.RecipeDisplay;

public interface Recipe<T extends RecipeInput> {
    List<RecipeDisplay> display();
}

// Stand-in for Minecraft's FoodData: keeps food level, saturation and exhaustion; no hunger ticking.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    public void eat(int nutrition, float saturationModifier) {
        this.foodLevel = Math.max(0, Math.min(20, this.foodLevel + nutrition));
        float saturation = nutrition * saturationModifier * 2.0F;
        this.saturationLevel = Math.max(0.0F, Math.min(this.foodLevel, this.saturationLevel + saturation));
    }

    public int getFoodLevel() {
        return this.foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturationLevel() {
        return this.saturationLevel;
    }

    public void setSaturation(float saturationLevel) {
        this.saturationLevel = saturationLevel;
    }

    public void addExhaustion(float exhaustion) {
        this.exhaustionLevel = Math.min(this.exhaustionLevel + exhaustion, 40.0F);
    }
}

// Stand-in for Minecraft's BowItem: the bow as a projectile weapon; no drawing or shooting.
package net.minecraft.world.item;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) {
        super(properties);
    }
}

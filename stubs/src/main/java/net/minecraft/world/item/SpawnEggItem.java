// Stand-in for Minecraft's SpawnEggItem: an item naming the entity type set through its properties; no spawning on use.
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
    public SpawnEggItem(Properties properties) {
        super(properties);
    }
}

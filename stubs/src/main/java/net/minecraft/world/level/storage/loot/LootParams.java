// Stand-in for Minecraft's LootParams: the context a loot table is rolled in.
package net.minecraft.world.level.storage.loot;

public class LootParams {
    public static class Builder {
    }
}

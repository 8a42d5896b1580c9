// Stand-in for Minecraft's LootTable: declared with its empty table only, so that the container and server stand-ins compile.
package net.minecraft.world.level.storage.loot;

public class LootTable {
    public static final LootTable EMPTY = new LootTable();
}

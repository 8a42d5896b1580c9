// Stand-in for Minecraft's ReloadableServerRegistries: the loot tables of the data packs on the class path, read as the
// server starts; a table that fails to read is logged and left out, as in the game.
package net.minecraft.server;

import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

import org.slf4j.LoggerFactory;

public class ReloadableServerRegistries {
    public static class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();

        public Holder() {
            RegistryDataLoader.listResources(Registries.elementsDirPath(Registries.LOOT_TABLE)).forEach((id, text) -> {
                try {
                    lootTables.put(ResourceKey.create(Registries.LOOT_TABLE, id),
                            LootTable.read(JsonParser.parseString(text).getAsJsonObject()));
                } catch (RuntimeException e) {
                    LoggerFactory.getLogger(ReloadableServerRegistries.class).error("Couldn't parse loot table {}", id, e);
                }
            });
        }

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key, LootTable.EMPTY);
        }
    }
}

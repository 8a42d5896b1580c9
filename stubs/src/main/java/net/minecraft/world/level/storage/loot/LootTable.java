// Stand-in for Minecraft's LootTable: pools of weighted item entries read from a loot table file, rolled into stacks or
// into a container's empty slots; keeps the entry, condition, function and number kinds the mod's tables use, refuses others.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import org.jetbrains.annotations.Nullable;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<Pool> pools;

    private LootTable(List<Pool> pools) {
        this.pools = pools;
    }

    public static LootTable read(JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        for (JsonElement element : json.has("pools") ? json.getAsJsonArray("pools") : List.<JsonElement>of()) {
            JsonObject pool = element.getAsJsonObject();
            refuse(pool, "conditions", "functions");
            List<Entry> entries = new ArrayList<>();
            for (JsonElement entry : pool.getAsJsonArray("entries")) {
                entries.add(Entry.read(entry.getAsJsonObject()));
            }
            // bonus_rolls is not read; the game adds it, times the luck, to the rolls.
            pools.add(new Pool(Count.read(pool.get("rolls")), entries));
        }
        refuse(json, "functions");
        return new LootTable(pools);
    }

    private static void refuse(JsonObject json, String... keys) {
        for (String key : keys) {
            if (json.has(key)) {
                throw new IllegalStateException("Loot " + key + " are not read here");
            }
        }
    }

    public List<ItemStack> getRandomItems(RandomSource random) {
        return getRandomItems(random, null);
    }

    /** Rolls with the parameters given, as a block's drops are rolled with its state. */
    public List<ItemStack> getRandomItems(LootParams.Builder params) {
        return getRandomItems(params.getLevel().getRandom(), params.getOptionalParameter(LootContextParams.BLOCK_STATE));
    }

    // As the game: only the entries whose conditions hold take part in a roll.
    private List<ItemStack> getRandomItems(RandomSource random, @Nullable BlockState state) {
        List<ItemStack> items = new ArrayList<>();
        for (Pool pool : pools) {
            List<Entry> entries = pool.entries().stream().filter(entry -> entry.holds(state)).toList();
            int total = entries.stream().mapToInt(Entry::weight).sum();
            for (int roll = pool.rolls().get(random); roll > 0 && total > 0; roll--) {
                int pick = random.nextInt(total);
                for (Entry entry : entries) {
                    pick -= entry.weight();
                    if (pick < 0) {
                        int count = entry.count().get(random);
                        if (entry.item() != null && count > 0) {
                            // A count above the item's stack limit stays one stack; the game
                            // splits it into full stacks.
                            items.add(new ItemStack(entry.item(), count));
                        }
                        break;
                    }
                }
            }
        }
        return items;
    }

    /** Puts each rolled stack into a random empty slot of the container. */
    public void fill(Container container, RandomSource random) {
        List<Integer> empty = new ArrayList<>();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (container.getItem(slot).isEmpty()) {
                empty.add(slot);
            }
        }
        Collections.shuffle(empty, new Random(random.nextLong()));
        List<ItemStack> items = getRandomItems(random);
        // Each stack takes one slot; the game also splits stacks over spare empty slots first.
        for (int i = 0; i < items.size() && i < empty.size(); i++) {
            container.setItem(empty.get(i), items.get(i));
        }
    }

    private record Pool(Count rolls, List<Entry> entries) {
    }

    // An item entry, or an empty one (no item), with its weight, the count that set_count gives and its conditions.
    private record Entry(Item item, int weight, Count count, List<StateCondition> conditions) {
        static Entry read(JsonObject json) {
            List<StateCondition> conditions = StateCondition.read(json);
            // quality is not read; the game adds quality times luck to the weight.
            int weight = json.has("weight") ? json.get("weight").getAsInt() : 1;
            String type = Identifier.parse(json.get("type").getAsString()).toString();
            if (type.equals("minecraft:empty")) {
                return new Entry(null, weight, new Count(0, 0), conditions);
            } else if (!type.equals("minecraft:item")) {
                throw new IllegalStateException("Unknown loot entry type " + type);
            }
            Item item = BuiltInRegistries.ITEM.getOptional(Identifier.parse(json.get("name").getAsString()))
                    .orElseThrow(() -> new IllegalStateException("Unknown item " + json.get("name")));
            Count count = new Count(1, 1);
            for (JsonElement element : json.has("functions") ? json.getAsJsonArray("functions") : List.<JsonElement>of()) {
                JsonObject function = element.getAsJsonObject();
                if (!Identifier.parse(function.get("function").getAsString()).toString().equals("minecraft:set_count")) {
                    throw new IllegalStateException("Unknown loot function " + function.get("function"));
                }
                // The add flag is not read; the game can add the count instead of setting it.
                count = Count.read(function.get("count"));
            }
            return new Entry(item, weight, count, conditions);
        }

        boolean holds(@Nullable BlockState state) {
            return conditions.stream().allMatch(condition -> condition.test(state));
        }
    }

    // A block_state_property condition: the state rolled for is of the block and has the property values named.
    private record StateCondition(Block block, Map<String, String> properties) {
        static List<StateCondition> read(JsonObject json) {
            List<StateCondition> conditions = new ArrayList<>();
            for (JsonElement element : json.has("conditions") ? json.getAsJsonArray("conditions") : List.<JsonElement>of()) {
                JsonObject condition = element.getAsJsonObject();
                String type = Identifier.parse(condition.get("condition").getAsString()).toString();
                if (!type.equals("minecraft:block_state_property")) {
                    throw new IllegalStateException("Unknown loot condition " + type);
                }
                Block block = BuiltInRegistries.BLOCK.getOptional(Identifier.parse(condition.get("block").getAsString()))
                        .orElseThrow(() -> new IllegalStateException("Unknown block " + condition.get("block")));
                Map<String, String> properties = new HashMap<>();
                if (condition.has("properties")) {
                    // Each value must be a plain string; the game also takes min and max ranges.
                    condition.getAsJsonObject("properties").entrySet()
                            .forEach(value -> properties.put(value.getKey(), value.getValue().getAsString()));
                }
                conditions.add(new StateCondition(block, properties));
            }
            return conditions;
        }

        boolean test(@Nullable BlockState state) {
            return state != null && state.is(block) && properties.entrySet().stream().allMatch(wanted ->
                    state.getValues().entrySet().stream().anyMatch(held -> held.getKey().getName().equals(wanted.getKey())
                            && held.getKey().getValue(wanted.getValue()).filter(held.getValue()::equals).isPresent()));
        }
    }

    // A number provider: a constant, or minecraft:uniform between min and max.
    private record Count(int min, int max) {
        static Count read(JsonElement json) {
            if (json.isJsonPrimitive()) {
                int value = Math.round(json.getAsFloat());
                return new Count(value, value);
            }
            JsonObject object = json.getAsJsonObject();
            // A constant written as a minecraft:constant object is refused, though the game reads
            // it.
            if (!Identifier.parse(object.get("type").getAsString()).toString().equals("minecraft:uniform")) {
                throw new IllegalStateException("Unknown number provider " + object.get("type"));
            }
            return new Count((int) Math.floor(object.get("min").getAsFloat()),
                    (int) Math.floor(object.get("max").getAsFloat()));
        }

        int get(RandomSource random) {
            return min >= max ? min : min + random.nextInt(max - min + 1);
        }
    }
}

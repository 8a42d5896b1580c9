// Stand-in for Minecraft's Items: the vanilla items the program names, registered under their ids with the properties it reads.
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item.Properties;
import net.minecraft.world.level.block.ColorSet;

/**
 * Unlike Minecraft's Items, block items such as cobblestone, cake or torch are plain Items that
 * only take the block description prefix, so using them places no block. Foods carry no food or
 * consumable data, so they cannot be eaten. The sword gets durability but no attack or tool data.
 */
public final class Items {
    public static final Item AIR = register("air", new Properties());
    public static final Item APPLE = register("apple", new Properties());
    public static final Item BLAZE_POWDER = register("blaze_powder", new Properties());
    public static final Item BONE = register("bone", new Properties());
    public static final Item BONE_MEAL = register("bone_meal", new Properties());
    public static final Item BOOK = register("book", new Properties());
    public static final Item BOW = register("bow", BowItem::new, new Properties().durability(384));
    public static final Item BREAD = register("bread", new Properties());
    public static final Item CAKE = register("cake", new Properties().stacksTo(1).useBlockDescriptionPrefix());
    public static final Item CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", new Properties().useBlockDescriptionPrefix());
    public static final Item COAL = register("coal", new Properties());
    public static final Item COBBLESTONE = register("cobblestone", new Properties().useBlockDescriptionPrefix());
    public static final Item COD = register("cod", new Properties());
    public static final Item COOKED_BEEF = register("cooked_beef", new Properties());
    public static final Item COOKED_COD = register("cooked_cod", new Properties());
    public static final Item COOKED_SALMON = register("cooked_salmon", new Properties());
    public static final Item COOKIE = register("cookie", new Properties());
    public static final Item DIAMOND = register("diamond", new Properties());
    public static final Item DIRT = register("dirt", new Properties().useBlockDescriptionPrefix());
    public static final Item DRIED_KELP = register("dried_kelp", new Properties());
    public static final Item EMERALD = register("emerald", new Properties());
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Properties().rarity(Rarity.RARE));
    public static final Item FLINT = register("flint", new Properties());
    public static final Item GLASS = register("glass", new Properties().useBlockDescriptionPrefix());
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Properties());
    public static final Item GLASS_PANE = register("glass_pane", new Properties().useBlockDescriptionPrefix());
    public static final Item GLOWSTONE_DUST = register("glowstone_dust", new Properties());
    public static final Item GLOW_BERRIES = register("glow_berries", new Properties());
    public static final Item GOLDEN_APPLE = register("golden_apple", new Properties());
    public static final Item GOLDEN_CARROT = register("golden_carrot", new Properties());
    public static final Item GOLD_INGOT = register("gold_ingot", new Properties());
    public static final Item GOLD_NUGGET = register("gold_nugget", new Properties());
    public static final Item GRAVEL = register("gravel", new Properties().useBlockDescriptionPrefix());
    public static final Item GUNPOWDER = register("gunpowder", new Properties());
    public static final Item HONEY_BOTTLE = register("honey_bottle", new Properties().stacksTo(16));
    public static final Item IRON_INGOT = register("iron_ingot", new Properties());
    public static final Item IRON_NUGGET = register("iron_nugget", new Properties());
    public static final Item IRON_SWORD = register("iron_sword", new Properties().durability(250));
    public static final Item LANTERN = register("lantern", new Properties().useBlockDescriptionPrefix());
    public static final Item LEATHER = register("leather", new Properties());
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Properties());
    public static final Item OAK_LOG = register("oak_log", new Properties().useBlockDescriptionPrefix());
    public static final Item OAK_PLANKS = register("oak_planks", new Properties().useBlockDescriptionPrefix());
    public static final Item PAPER = register("paper", new Properties());
    public static final Item POISONOUS_POTATO = register("poisonous_potato", new Properties());
    public static final Item PUMPKIN_PIE = register("pumpkin_pie", new Properties());
    public static final Item RABBIT_HIDE = register("rabbit_hide", new Properties());
    public static final Item REDSTONE = register("redstone", new Properties());
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Properties());
    public static final Item SALMON = register("salmon", new Properties());
    public static final Item SAND = register("sand", new Properties().useBlockDescriptionPrefix());
    public static final Item SKELETON_SKULL = register("skeleton_skull", new Properties().useBlockDescriptionPrefix());
    public static final Item SLIME_BALL = register("slime_ball", new Properties());
    public static final Item SNOWBALL = register("snowball", new Properties().stacksTo(16));
    public static final Item SOUL_LANTERN = register("soul_lantern", new Properties().useBlockDescriptionPrefix());
    public static final Item SOUL_TORCH = register("soul_torch", new Properties().useBlockDescriptionPrefix());
    public static final Item SPIDER_EYE = register("spider_eye", new Properties());
    public static final Item STICK = register("stick", new Properties());
    public static final Item STONE = register("stone", new Properties().useBlockDescriptionPrefix());
    public static final Item STONE_BRICKS = register("stone_bricks", new Properties().useBlockDescriptionPrefix());
    public static final Item STRING = register("string", new Properties());
    public static final Item SUGAR = register("sugar", new Properties());
    public static final Item SWEET_BERRIES = register("sweet_berries", new Properties());
    public static final Item TORCH = register("torch", new Properties().useBlockDescriptionPrefix());
    public static final ColorSet<Item> WOOL = new ColorSet<>(color -> register(color.name().toLowerCase() + "_wool",
            new Properties().useBlockDescriptionPrefix()));

    private Items() {
    }

    private static Item register(String name, Properties properties) {
        return register(name, Item::new, properties);
    }

    private static Item register(String name, Function<Properties, Item> factory, Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }
}

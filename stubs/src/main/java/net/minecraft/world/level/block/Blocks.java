// Stand-in for Minecraft's Blocks: the vanilla blocks the program names, registered under their ids with their vanilla hardness, light and state properties; no shapes but full, empty (air, water, light) or none.
package net.minecraft.world.level.block;

import java.util.Locale;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Registers each block under its vanilla id, but many that Minecraft builds from their own classes
 * are plain Block or the private Facing block here, lacking those classes' state properties and
 * behaviour.
 */
public final class Blocks {
    public static final Block AIR = register("air", Empty::new, Properties.of().noCollision().replaceable().noLootTable());
    public static final Block STONE = register("stone", Properties.of().strength(1.5f, 6.0f));
    public static final Block ANDESITE = register("andesite", Properties.of().strength(1.5f, 6.0f));
    public static final Block POLISHED_ANDESITE = register("polished_andesite", Properties.of().strength(1.5f, 6.0f));
    /**
     * Plain Block, without the SNOWY property of Minecraft's grass block.
     */
    public static final Block GRASS_BLOCK = register("grass_block", Properties.of().strength(0.6f));
    public static final Block DIRT = register("dirt", Properties.of().strength(0.5f));
    public static final Block COARSE_DIRT = register("coarse_dirt", Properties.of().strength(0.5f));
    public static final Block COBBLESTONE = register("cobblestone", Properties.of().strength(2.0f, 6.0f));
    public static final Block BEDROCK = register("bedrock", Properties.of().strength(-1.0f, 3600000.0f).noLootTable());
    /**
     * Plain block with an empty shape, without the LEVEL property of Minecraft's liquid block.
     */
    public static final Block WATER = register("water", Water::new,
            Properties.of().noCollision().replaceable().strength(100.0f).noLootTable());
    public static final Block GRAVEL = register("gravel", Properties.of().strength(0.6f));
    public static final Block GLASS = register("glass", Properties.of().strength(0.3f).noOcclusion());
    public static final ColorSet<Block> WOOL = colored("wool", (color, p) -> new Block(p), () -> Properties.of().strength(0.8f));
    public static final ColorSet<Block> BED = colored("bed", BedBlock::new, () -> Properties.of().strength(0.2f).noOcclusion());
    public static final Block DEAD_BUSH = register("dead_bush", Properties.of().noCollision().replaceable().instabreak());
    public static final Block SHORT_GRASS = register("short_grass", Properties.of().noCollision().replaceable().instabreak());
    public static final Block COBWEB = register("cobweb", Properties.of().noCollision().strength(4.0f));
    public static final Block PISTON = register("piston", PistonBaseBlock::new, Properties.of().strength(1.5f));
    public static final Block IRON_BLOCK = register("iron_block", Properties.of().strength(5.0f, 6.0f));
    public static final Block BOOKSHELF = register("bookshelf", Properties.of().strength(1.5f));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", Properties.of().strength(2.0f, 6.0f));
    /**
     * Has none of the AGE or side properties of Minecraft's fire block.
     */
    public static final Block FIRE = register("fire", p -> new BaseFireBlock(p) {},
            Properties.of().noCollision().replaceable().instabreak().lightLevel(state -> 15));
    public static final Block CRAFTING_TABLE = register("crafting_table", Properties.of().strength(2.5f));
    public static final Block FURNACE = register("furnace", p -> new AbstractFurnaceBlock(p) {}, furnace());
    public static final Block SMOKER = register("smoker", p -> new AbstractFurnaceBlock(p) {}, furnace());
    public static final Block BLAST_FURNACE = register("blast_furnace", p -> new AbstractFurnaceBlock(p) {}, furnace());
    public static final Block LADDER = register("ladder", LadderBlock::new, Properties.of().strength(0.4f).noOcclusion());
    public static final Block SPRUCE_WALL_SIGN = register("spruce_wall_sign", WallSignBlock::new,
            Properties.of().noCollision().strength(1.0f));
    public static final Block LEVER = register("lever", LeverBlock::new, Properties.of().noCollision().strength(0.5f));
    /**
     * Plain Block, without the POWER property of Minecraft's weighted pressure plate.
     */
    public static final Block HEAVY_WEIGHTED_PRESSURE_PLATE = register("heavy_weighted_pressure_plate",
            Properties.of().noCollision().strength(0.5f));
    public static final Block JUKEBOX = register("jukebox", JukeboxBlock::new, Properties.of().strength(2.0f, 6.0f));
    /**
     * Plain Block, without the side connection and WATERLOGGED properties of Minecraft's fence.
     */
    public static final Block SPRUCE_FENCE = register("spruce_fence", Properties.of().strength(2.0f, 3.0f));
    public static final Block NETHERRACK = register("netherrack", Properties.of().strength(0.4f));
    public static final Block GLOWSTONE = register("glowstone", Properties.of().strength(0.3f).lightLevel(state -> 15));
    /**
     * Plain Block, without the BITES property of Minecraft's cake.
     */
    public static final Block CAKE = register("cake", Properties.of().strength(0.5f));
    public static final ColorSet<Block> STAINED_GLASS = colored("stained_glass", (color, p) -> new Block(p),
            () -> Properties.of().strength(0.3f).noOcclusion());
    /**
     * Plain Block, without the FACING, HALF, OPEN and POWERED properties of Minecraft's trapdoor.
     */
    public static final Block IRON_TRAPDOOR = register("iron_trapdoor", Properties.of().strength(5.0f).noOcclusion());
    public static final Block STONE_BRICKS = register("stone_bricks", Properties.of().strength(1.5f, 6.0f));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", Properties.of().strength(1.5f, 6.0f));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", Properties.of().strength(1.5f, 6.0f));
    /**
     * Plain Block, without the side connection properties of Minecraft's iron bars.
     */
    public static final Block IRON_BARS = register("iron_bars", Properties.of().strength(5.0f, 6.0f).noOcclusion());
    public static final Block IRON_CHAIN = register("iron_chain", Properties.of().strength(5.0f, 6.0f).noOcclusion());
    public static final Block GLASS_PANE = register("glass_pane", Properties.of().strength(0.3f).noOcclusion());
    public static final Block MUD_BRICKS = register("mud_bricks", Properties.of().strength(1.5f, 3.0f));
    public static final Block BREWING_STAND = register("brewing_stand",
            Properties.of().strength(0.5f).lightLevel(state -> 1).noOcclusion());
    public static final Block CAULDRON = register("cauldron", Properties.of().strength(2.0f).noOcclusion());
    public static final Block WATER_CAULDRON = register("water_cauldron", LayeredCauldronBlock::new,
            Properties.of().strength(2.0f).noOcclusion());
    public static final Block REDSTONE_LAMP = register("redstone_lamp", RedstoneLampBlock::new,
            Properties.of().strength(0.3f).lightLevel(state -> state.getValue(RedstoneLampBlock.LIT) ? 15 : 0));
    public static final Block BEACON = register("beacon", Properties.of().strength(3.0f).lightLevel(state -> 15).noOcclusion());
    public static final Block FLOWER_POT = register("flower_pot", FlowerPotBlock::new, pot());
    public static final Block POTTED_FERN = register("potted_fern", FlowerPotBlock::new, pot());
    public static final Block POTTED_DEAD_BUSH = register("potted_dead_bush", FlowerPotBlock::new, pot());
    /**
     * Plain Block, without the UP and side properties of Minecraft's wall.
     */
    public static final Block STONE_BRICK_WALL = register("stone_brick_wall", Properties.of().strength(1.5f, 6.0f));
    public static final Block REDSTONE_BLOCK = register("redstone_block", Properties.of().strength(5.0f, 6.0f));
    public static final ColorSet<Block> DYED_TERRACOTTA = colored("terracotta", (color, p) -> new Block(p),
            () -> Properties.of().strength(1.25f, 4.2f));
    public static final ColorSet<Block> STAINED_GLASS_PANE = colored("stained_glass_pane", (color, p) -> new Block(p),
            () -> Properties.of().strength(0.3f).noOcclusion());
    public static final ColorSet<Block> CARPET = colored("carpet", (color, p) -> new Block(p), () -> Properties.of().strength(0.1f));
    public static final Block COAL_BLOCK = register("coal_block", Properties.of().strength(5.0f, 6.0f));
    public static final Block SEA_LANTERN = register("sea_lantern", Properties.of().strength(0.3f).lightLevel(state -> 15));
    public static final Block HAY_BLOCK = register("hay_block", Properties.of().strength(0.5f));
    public static final Block SMOOTH_STONE = register("smooth_stone", Properties.of().strength(2.0f, 6.0f));
    public static final Block SPRUCE_SLAB = register("spruce_slab", SlabBlock::new, Properties.of().strength(2.0f, 3.0f));
    public static final Block SMOOTH_STONE_SLAB = register("smooth_stone_slab", SlabBlock::new, Properties.of().strength(2.0f, 6.0f));
    public static final Block COBBLESTONE_SLAB = register("cobblestone_slab", SlabBlock::new, Properties.of().strength(2.0f, 6.0f));
    public static final Block SMOOTH_QUARTZ_SLAB = register("smooth_quartz_slab", SlabBlock::new, Properties.of().strength(2.0f, 6.0f));
    public static final Block POLISHED_ANDESITE_SLAB = register("polished_andesite_slab", SlabBlock::new,
            Properties.of().strength(1.5f, 6.0f));
    public static final Block MUD_BRICK_SLAB = register("mud_brick_slab", SlabBlock::new, Properties.of().strength(1.5f, 3.0f));
    /**
     * Keeps only FACING, while Minecraft's stairs also have HALF, SHAPE and WATERLOGGED.
     */
    public static final Block SPRUCE_STAIRS = register("spruce_stairs", Facing::new, Properties.of().strength(2.0f, 3.0f));
    public static final Block DARK_OAK_STAIRS = register("dark_oak_stairs", Facing::new, Properties.of().strength(2.0f, 3.0f));
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", RotatedPillarBlock::new,
            Properties.of().strength(2.0f));
    public static final Block DIRT_PATH = register("dirt_path", Properties.of().strength(0.65f));
    public static final ColorSet<Block> CONCRETE = colored("concrete", (color, p) -> new Block(p), () -> Properties.of().strength(1.8f));
    public static final Block MAGMA_BLOCK = register("magma_block", Properties.of().strength(0.5f).lightLevel(state -> 3));
    public static final Block BONE_BLOCK = register("bone_block", RotatedPillarBlock::new, Properties.of().strength(2.0f));
    /**
     * Plain Block, without the INSTRUMENT, NOTE and POWERED properties of Minecraft's note block.
     */
    public static final Block NOTE_BLOCK = register("note_block", Properties.of().strength(0.8f));
    public static final Block BARREL = register("barrel", BarrelBlock::new, Properties.of().strength(2.5f));
    public static final Block LOOM = register("loom", Facing::new, Properties.of().strength(2.5f));
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", Properties.of().strength(2.5f));
    /**
     * Keeps only FACING; Minecraft's lectern also has POWERED, HAS_BOOK and a block entity.
     */
    public static final Block LECTERN = register("lectern", Facing::new, Properties.of().strength(2.5f));
    public static final Block CAMPFIRE = register("campfire", CampfireBlock::new, Properties.of().strength(2.0f).noOcclusion()
            .lightLevel(state -> state.getValue(CampfireBlock.LIT) ? 15 : 0));
    /**
     * A lit candle gives light 3 whatever its count, as there is no CANDLES property; Minecraft
     * gives 3 per candle, up to 12.
     */
    public static final Block CANDLE = register("candle", CandleBlock::new, Properties.of().strength(0.1f).noOcclusion()
            .lightLevel(state -> state.getValue(CandleBlock.LIT) ? 3 : 0));
    public static final Block LIGHT = register("light", LightBlock::new, Properties.of().strength(-1.0f, 3600000.8f)
            .noLootTable().noOcclusion().replaceable().lightLevel(state -> state.getValue(LightBlock.LEVEL)));
    public static final Block BLACKSTONE = register("blackstone", Properties.of().strength(1.5f, 6.0f));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", Properties.of().strength(2.0f, 6.0f));
    public static final WeatheringCopperBlocks LIGHTNING_ROD = new WeatheringCopperBlocks(new WeatheringCopperBlocks.Stages(
            register("lightning_rod", LightningRodBlock::new, Properties.of().strength(3.0f, 6.0f).noOcclusion())));

    private Blocks() {}

    private static Block register(String name, Properties properties) {
        return register(name, Block::new, properties);
    }

    private static Block register(String name, Function<Properties, ? extends Block> factory, Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    private static ColorSet<Block> colored(String name, BiFunction<DyeColor, Properties, Block> factory,
            Supplier<Properties> properties) {
        return new ColorSet<>(color -> register(color.name().toLowerCase(Locale.ROOT) + "_" + name,
                p -> factory.apply(color, p), properties.get()));
    }

    private static Properties furnace() {
        return Properties.of().strength(3.5f).lightLevel(state -> state.getValue(AbstractFurnaceBlock.LIT) ? 13 : 0);
    }

    private static Properties pot() {
        return Properties.of().instabreak().noOcclusion();
    }

    private static final class Empty extends Block {
        Empty(Properties properties) {
            super(properties);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return Shapes.empty();
        }
    }

    private static final class Water extends Block {
        private static final FluidState WATER_FLUID = new FluidState(false);

        Water(Properties properties) {
            super(properties);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return Shapes.empty();
        }

        @Override
        protected FluidState getFluidState(BlockState state) {
            return WATER_FLUID;
        }
    }

    private static final class Facing extends Block {
        Facing(Properties properties) {
            super(properties);
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(HorizontalDirectionalBlock.FACING);
        }
    }
}

/*
 * Checks what mod start-up leaves in the TestWorld game: content under the mod's namespace in the
 * registries, an entity from each of its entity types, block entity types that match their blocks,
 * structures typed by their own ids, and a common TOML config file written with defaults. The
 * second test registers the common config through a Forge mod loading context aimed at a temporary
 * directory holding a hand-written file, so the shared static ScpConfig.SPEC loads from it. The
 * finally block registers it again against TestWorld.CONFIG_DIR so later tests see the normal
 * values.
 */
package com.telnevio.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.ScpConfig;
import com.telnevio.TelneVio;
import com.telnevio.TestWorld;
import com.telnevio.item.KeycardItem;
import com.telnevio.registry.ModBlocks;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 1 and 2, mod start and common config: the game loaded as the start loads it (TestWorld) has the mod's content in
 * its registries and its common config file written; an edited file is read back (/scp itself: ScpCommandTest).
 */
class TelneVioForgeTest {

    /**
     * Keeps only the values whose registry key is in the mod's namespace, looking up each value's
     * key in the same registry, in the registry's stream order.
     */
    private static <T> List<T> mods(Registry<T> registry) {
        return registry.stream().filter(value -> registry.getKey(value).getNamespace().equals(TelneVio.MOD_ID))
                .toList();
    }

    @Test
    void startingTheModFillsItsRegistriesAndWritesItsCommonConfig() throws Exception {
        ServerLevel level = TestWorld.overworld();
        Item card = BuiltInRegistries.ITEM.getValue(TelneVio.id("keycard_level_3"));
        // The cast also fails the test if the id names some other kind of item.
        assertEquals(3, ((KeycardItem) card).clearance());
        assertEquals(ModBlocks.KEYCARD_READER.get(),
                assertInstanceOf(BlockItem.class, BuiltInRegistries.ITEM.getValue(TelneVio.id("keycard_reader"))).getBlock());
        assertTrue(BuiltInRegistries.SOUND_EVENT.stream().anyMatch(s -> s.location().getNamespace().equals("telnevio")));
        assertNotNull(BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(TelneVio.id("goggles_on")));
        assertNotNull(BuiltInRegistries.CREATIVE_MODE_TAB.getValue(TelneVio.id("main")));
        // Every creature is made with the attributes that the creation event gave its type.
        for (EntityType<?> type : mods(BuiltInRegistries.ENTITY_TYPE)) {
            // The type's name is the failure message, so a type that cannot be created is named in
            // the report.
            assertNotNull(type.create(level, EntitySpawnReason.STRUCTURE), type.toString());
        }
        // Every block entity is of a registered type made for its block.
        for (Block block : mods(BuiltInRegistries.BLOCK)) {
            if (block instanceof EntityBlock entityBlock) {
                BlockState state = block.defaultBlockState();
                // The block entity is made at BlockPos.ZERO only to read its type; isValid then
                // checks that type accepts this block's default state.
                BlockEntityType<?> type = entityBlock.newBlockEntity(BlockPos.ZERO, state).getType();
                assertTrue(type.isValid(state) && mods(BuiltInRegistries.BLOCK_ENTITY_TYPE).contains(type), block.toString());
            }
        }
        // Each structure the server read is of the structure type of its own name.
        Registry<Structure> structures = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        List<Structure> ours = mods(structures);
        // Exactly 13 structures under the mod's namespace must be in the server's structure
        // registry.
        assertEquals(13, ours.size());
        for (Structure structure : ours) {
            // Each structure's own key is used as a structure type id, so every structure needs a
            // structure type registered under the same id.
            assertEquals(BuiltInRegistries.STRUCTURE_TYPE.getValue(structures.getKey(structure)), structure.type());
        }

        String toml = Files.readString(TestWorld.CONFIG_DIR.resolve("telnevio-common.toml"));
        // Default values and their comment lines must have been written to the file the start-up
        // created.
        assertTrue(toml.contains("[breach]") && toml.contains("chancePerNight = 0.35"), toml);
        assertTrue(toml.contains("#Seconds from arming to detonation"), toml);
    }

    @Test
    void commonConfigFileValuesReachScpConfigAndOutOfRangeOnesFallBackToTheirDefaults(@TempDir Path dir)
            throws Exception {
        Path file = dir.resolve("telnevio-common.toml");
        // 100 and 1.5 are in range and kept; clearance 9 and maxHardness -5.0 are out of range and
        // fall back to 4 and 55.0; breaksBlocks has the wrong type and falls back to true.
        Files.writeString(file, """
                [cctv]
                maxDistance = 100
                effectIntensity = 1.5
                [warhead]
                clearance = 9
                [scp096]
                maxHardness = -5.0
                breaksBlocks = "yes"
                """);
        try {
            // Registering the spec with a context for this directory is what loads the file
            // written above into ScpConfig.
            new FMLJavaModLoadingContext("telnevio", BusGroup.create("telnevio"), dir)
                    .registerConfig(ModConfig.Type.COMMON, ForgeConfigBridge.build(ScpConfig.SPEC));

            assertTrue(ScpConfig.SPEC.isLoaded());
            assertEquals(100, ScpConfig.CCTV_MAX_DISTANCE.get());
            assertEquals(1.5, ScpConfig.CCTV_EFFECT.get());
            assertEquals(4, ScpConfig.WARHEAD_CLEARANCE.get());
            assertEquals(55.0, ScpConfig.SCP096_MAX_HARDNESS.get());
            assertEquals(true, ScpConfig.SCP096_BREAKS_BLOCKS.get());
            // Missing values are written with their defaults, the bad ones corrected in place.
            String toml = Files.readString(file);
            // countdownSeconds is absent from the hand-written file, so finding it at 90 shows
            // missing keys are added with their defaults.
            assertTrue(toml.contains("clearance = 4") && toml.contains("maxDistance = 100")
                    && toml.contains("countdownSeconds = 90"), toml);
        } finally {
            // Back to the test run's own config file, for the other tests.
            new FMLJavaModLoadingContext("telnevio", BusGroup.create("telnevio"), TestWorld.CONFIG_DIR)
                    .registerConfig(ModConfig.Type.COMMON, ForgeConfigBridge.build(ScpConfig.SPEC));
        }
    }
}

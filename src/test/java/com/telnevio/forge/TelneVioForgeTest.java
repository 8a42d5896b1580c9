package com.telnevio.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnevio.ScpConfig;
import com.telnevio.TelneVio;
import com.telnevio.TestWorld;
import com.telnevio.entity.Scp173Entity;
import com.telnevio.item.KeycardItem;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TelneVioForgeTest {

    @Test
    void startingTheModRegistersItsContentAndWritesItsCommonConfig() throws Exception {
        Path config = TestWorld.CONFIG_DIR.resolve("telnevio-common.toml");

        Item card = BuiltInRegistries.ITEM.getValue(TelneVio.id("keycard_level_3"));
        assertEquals(ModItems.keycard(3), card);
        assertEquals(3, ((KeycardItem) card).clearance());
        assertEquals(ModBlocks.KEYCARD_READER.get(), BuiltInRegistries.BLOCK.getValue(TelneVio.id("keycard_reader")));
        assertEquals(ModBlocks.KEYCARD_READER.get(),
                assertInstanceOf(BlockItem.class, BuiltInRegistries.ITEM.getValue(TelneVio.id("keycard_reader"))).getBlock());
        assertEquals(ModEntities.SCP173.get(), BuiltInRegistries.ENTITY_TYPE.getValue(TelneVio.id("scp173")));
        assertTrue(BuiltInRegistries.SOUND_EVENT.stream().anyMatch(s -> s.location().getNamespace().equals("telnevio")));
        // The attribute event reached the mod: its creatures are made with their own health.
        Scp173Entity statue = ModEntities.SCP173.get().create(TestWorld.overworld(), EntitySpawnReason.STRUCTURE);
        assertNotNull(statue);
        assertTrue(statue.getMaxHealth() > 0);

        String toml = Files.readString(config);
        assertTrue(toml.contains("[breach]") && toml.contains("chancePerNight = 0.35"), toml);
        assertTrue(toml.contains("#Seconds from arming to detonation"), toml);
    }

    @Test
    void commonConfigFileValuesReachScpConfigAndOutOfRangeOnesFallBackToTheirDefaults(@TempDir Path dir)
            throws Exception {
        Path file = dir.resolve("telnevio-common.toml");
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
            assertTrue(toml.contains("clearance = 4") && toml.contains("maxDistance = 100")
                    && toml.contains("countdownSeconds = 90"), toml);
        } finally {
            // Back to the test run's own config file, for the other tests.
            new FMLJavaModLoadingContext("telnevio", BusGroup.create("telnevio"), TestWorld.CONFIG_DIR)
                    .registerConfig(ModConfig.Type.COMMON, ForgeConfigBridge.build(ScpConfig.SPEC));
        }
    }
}

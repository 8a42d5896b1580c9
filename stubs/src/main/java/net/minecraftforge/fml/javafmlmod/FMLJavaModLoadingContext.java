// Stand-in for Forge's FMLJavaModLoadingContext: what a mod is given when constructed: its mod bus group and the
// registration of its configs, loaded from the config directory at once.
package net.minecraftforge.fml.javafmlmod;

import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.config.ModConfig;

public class FMLJavaModLoadingContext {
    private final String modId;
    private final BusGroup modBusGroup;
    private final Path configDir;

    public FMLJavaModLoadingContext(String modId, BusGroup modBusGroup, Path configDir) {
        this.modId = modId;
        this.modBusGroup = modBusGroup;
        this.configDir = configDir;
    }

    public BusGroup getModBusGroup() {
        return modBusGroup;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        new ModConfig(type, spec, modId).load(configDir);
    }
}

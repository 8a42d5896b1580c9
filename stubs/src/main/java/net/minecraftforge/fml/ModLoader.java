// Stand-in for Forge's ModLoader: starts a mod the plain way: finds its id among the mods that META-INF/mods.toml
// declares on the class path, constructs its @Mod class with a loading context,
// fires each built-in registry's RegisterEvent on the mod's bus (sounds, data components, blocks, entity types,
// items and block entity types first, the rest in their own order), then the entity attribute creation event; keeps
// each mod's bus, on which the later loading events are posted.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.forgespi.language.ModFileScanData;
import net.minecraftforge.registries.RegisterEvent;

import org.objectweb.asm.Type;

public final class ModLoader {
    private static final List<BusGroup> MOD_BUS_GROUPS = new ArrayList<>();

    private ModLoader() {
    }

    /** Loads every @Mod class that the scanned mod files hold, as Forge's loader does at start. */
    public static void loadMods(ModFileScanData scanData, Path configDir) throws ReflectiveOperationException {
        for (ModFileScanData.AnnotationData data : scanData.getAnnotations()) {
            if (data.annotationType().equals(Type.getType(Mod.class))) {
                loadMod(Class.forName(data.clazz().getClassName()), configDir);
            }
        }
    }

    public static <M> M loadMod(Class<M> modClass, Path configDir) throws ReflectiveOperationException {
        String modId = modClass.getAnnotation(Mod.class).value();
        if (!declaredModIds(modClass.getClassLoader()).contains(modId)) {
            throw new IllegalStateException("No mod " + modId + " in META-INF/mods.toml");
        }
        BusGroup modBus = BusGroup.create(modId);
        MOD_BUS_GROUPS.add(modBus);
        M mod = modClass.getConstructor(FMLJavaModLoadingContext.class)
                .newInstance(new FMLJavaModLoadingContext(modId, modBus, configDir));
        Set<Registry<?>> order = new LinkedHashSet<>(List.of(BuiltInRegistries.SOUND_EVENT,
                BuiltInRegistries.DATA_COMPONENT_TYPE, BuiltInRegistries.BLOCK, BuiltInRegistries.ENTITY_TYPE,
                BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE));
        order.addAll(BuiltInRegistries.REGISTRY.stream().toList());
        for (Registry<?> registry : order) {
            RegisterEvent.getBus(modBus).post(new RegisterEvent(registry.key(), registry));
        }
        EntityAttributeCreationEvent.BUS.post(new EntityAttributeCreationEvent());
        return mod;
    }

    public static List<BusGroup> modBusGroups() {
        return MOD_BUS_GROUPS;
    }

    private static List<String> declaredModIds(ClassLoader loader) {
        URL metadata = loader.getResource("META-INF/mods.toml");
        if (metadata == null) {
            return List.of();
        }
        CommentedConfig config = new TomlParser().parse(metadata);
        List<Config> mods = config.getOrElse("mods", List.of());
        return mods.stream().map(mod -> mod.<String>get("modId")).toList();
    }
}

// Stand-in for Minecraft's MinecraftServer: keeps its levels, players and registries, and its world's data files by dimension (in memory),
// which saveEverything writes and a server made on the same files reads, as a restart does; no networking.
package net.minecraft.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer {
    private final RegistryAccess registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final RecipeManager recipeManager = new RecipeManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();

    private final Map<ResourceKey<Level>, Map<Identifier, Tag>> worldData;

    public MinecraftServer(RegistryAccess registryAccess, Map<ResourceKey<Level>, DimensionType> dimensions) {
        this(registryAccess, dimensions, new HashMap<>());
    }

    public MinecraftServer(RegistryAccess registryAccess, Map<ResourceKey<Level>, DimensionType> dimensions,
            Map<ResourceKey<Level>, Map<Identifier, Tag>> worldData) {
        this.registryAccess = registryAccess;
        this.worldData = worldData;
        dimensions.forEach((key, type) -> levels.put(key, new ServerLevel(this, key, type)));
    }

    public Map<ResourceKey<Level>, Map<Identifier, Tag>> worldData() {
        return worldData;
    }

    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) {
        levels.values().forEach(level -> level.getDataStorage().saveAndJoin());
        return true;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        return new CommandSourceStack(CommandSource.NULL, Vec3.atLowerCornerOf(level.getRespawnData().pos()), level,
                LevelBasedPermissionSet.OWNER, null);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public float getCurrentSmoothedTickTime() {
        return 0.0F;
    }
}

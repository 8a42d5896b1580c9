// Stand-in for Minecraft's MinecraftServer: keeps its levels (which tickServer ticks), players and registries, read from the data packs on the
// class path as the game reads them at start, and its world's data files by dimension (in memory), which saveEverything
// writes and a server made on the same files reads, as a restart does; no networking.
package net.minecraft.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.phys.Vec3;

/**
 * A server started as the game starts one, from the data packs on the class path: {@code new MinecraftServer()}, once
 * the mod is loaded (its data names the mod's blocks, items and structure types). It reads the registries of data
 * (damage types, dimension types, dimensions, structures, structure sets) and binds the tags found there, reads the
 * loot tables, and makes a level for the overworld, the nether, the end and each dimension the data declares. As in
 * the game, a broken registry file stops the start (IllegalStateException), while a broken tag or loot table is logged
 * and left out.
 */
public class MinecraftServer {
    private final RegistryAccess registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final RecipeManager recipeManager = new RecipeManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries;
    private final Map<ResourceKey<Level>, Map<Identifier, Tag>> worldData;

    public MinecraftServer() {
        this(new HashMap<>());
    }

    public MinecraftServer(Map<ResourceKey<Level>, Map<Identifier, Tag>> worldData) {
        this.worldData = worldData;
        this.registryAccess = RegistryDataLoader.load();
        this.reloadableRegistries = new ReloadableServerRegistries.Holder();
        Registry<LevelStem> stems = worldDimensions(registryAccess)
                .bake(registryAccess.lookupOrThrow(Registries.LEVEL_STEM)).dimensions();
        stems.stream().forEach(stem -> {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, stems.getKey(stem));
            levels.put(key, new ServerLevel(this, key, stem));
        });
    }

    // The world's own dimensions, which its preset gives; none here beyond the data's.
    protected WorldDimensions worldDimensions(RegistryAccess registries) {
        return new WorldDimensions(Map.of());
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

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        for (ServerLevel level : getAllLevels()) {
            level.tick(hasTimeLeft);
        }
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

    // The game's own part of a server's life kept here: its command dispatcher, made (and filled through Forge's
    // RegisterCommandsEvent) with the server; the operators' permissions; halting, which stops the ticking.
    private final Commands commands = new Commands();
    private volatile boolean running = true;

    public Commands getCommands() {
        return commands;
    }

    public PermissionSet getProfilePermissions(GameProfile profile) {
        return playerList.isOp(profile) ? LevelBasedPermissionSet.OWNER : LevelBasedPermissionSet.ALL;
    }

    public boolean isRunning() {
        return running;
    }

    public void halt(boolean waitForShutdown) {
        running = false;
    }
}

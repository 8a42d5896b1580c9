// Stand-in for Minecraft's IntegratedServer: the server of a single-player world, in the client's process and ticked by
// its loop. The world's folder holds what the game keeps there: each level's saved data (data/<namespace>/<path>.dat,
// under dimensions/<namespace>/<path>/ for a level other than the overworld) and each player's data
// (playerdata/<uuid>.dat), as gzipped NBT, read when the server is made and written when it stops.
package net.minecraft.client.server;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.PlayerDataStorage;
import net.minecraftforge.event.server.ServerStoppedEvent;

public class IntegratedServer extends MinecraftServer {
    private final Path worldDirectory;
    private final PlayerDataStorage playerDataStorage;
    private int tickCount;

    public IntegratedServer(Path worldDirectory) {
        super(readWorldData(worldDirectory));
        this.worldDirectory = worldDirectory;
        this.playerDataStorage = new PlayerDataStorage(worldDirectory.resolve("playerdata"));
    }

    /** The single-player owner joins through the server's end of a connection, as an operator (cheats allowed). */
    public void placeLocalPlayer(Connection connection, GameProfile profile) {
        ServerPlayer player = new ServerPlayer(this, overworld(), profile, ClientInformation.createDefault());
        // Here the owner is always put on the operator list; Minecraft treats the single-player
        // owner as an operator only when the world allows commands.
        getPlayerList().op(profile);
        playerDataStorage.load(player);
        getPlayerList().placeNewPlayer(connection, player, CommonListenerCookie.createInitial(profile, false));
    }

    @Override
    public void tickServer(BooleanSupplier hasTimeLeft) {
        for (ServerPlayer player : getPlayerList().getPlayers()) {
            player.connection.getConnection().tick();
        }
        super.tickServer(hasTimeLeft);
        for (ServerLevel level : getAllLevels()) {
            level.getChunkSource().chunkMap.tick(getPlayerList().getPlayers());
        }
        if (++tickCount % 20 == 0) {
            for (ServerPlayer player : getPlayerList().getPlayers()) {
                player.connection.send(new ClientboundSetTimePacket(player.level().getGameTime()));
            }
        }
    }

    /** Saves the players and the levels' data, writes them to the world's folder, and posts Forge's stopped event. */
    public void stopServer() {
        halt(false);
        for (ServerPlayer player : getPlayerList().getPlayers()) {
            playerDataStorage.save(player);
            getPlayerList().remove(player);
        }
        saveEverything(false, true, true);
        worldData().forEach((dimension, files) -> files.forEach((id, tag) -> {
            CompoundTag file = new CompoundTag();
            file.put("data", tag);
            write(file, dataFolder(worldDirectory, dimension).resolve(id.getNamespace())
                    .resolve(id.getPath() + ".dat"));
        }));
        ServerStoppedEvent.BUS.post(new ServerStoppedEvent(this));
    }

    public Path getWorldDirectory() {
        return worldDirectory;
    }

    private static Path dataFolder(Path world, ResourceKey<Level> dimension) {
        Identifier id = dimension.identifier();
        return dimension == Level.OVERWORLD ? world.resolve("data")
                : world.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath()).resolve("data");
    }

    private static Map<ResourceKey<Level>, Map<Identifier, Tag>> readWorldData(Path world) {
        Map<ResourceKey<Level>, Map<Identifier, Tag>> data = new HashMap<>();
        try (Stream<Path> walk = Files.exists(world) ? Files.walk(world) : Stream.empty()) {
            for (Path file : walk.filter(path -> path.toString().endsWith(".dat")).toList()) {
                Path relative = world.relativize(file);
                ResourceKey<Level> dimension;
                Path inData;
                if (relative.getName(0).toString().equals("data") && relative.getNameCount() > 2) {
                    dimension = Level.OVERWORLD;
                    inData = relative.subpath(1, relative.getNameCount());
                } else if (relative.getName(0).toString().equals("dimensions") && relative.getNameCount() > 5
                        && relative.getName(3).toString().equals("data")) {
                    dimension = ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath(
                            relative.getName(1).toString(), relative.getName(2).toString()));
                    inData = relative.subpath(4, relative.getNameCount());
                } else {
                    continue;
                }
                String path = inData.subpath(1, inData.getNameCount()).toString().replace('\\', '/');
                data.computeIfAbsent(dimension, key -> new HashMap<>()).put(Identifier.fromNamespaceAndPath(
                        inData.getName(0).toString(), path.substring(0, path.length() - ".dat".length())),
                        NbtIo.readCompressed(file).getCompoundOrEmpty("data"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return data;
    }

    private static void write(CompoundTag tag, Path file) {
        try {
            NbtIo.writeCompressed(tag, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

// Stand-in for Minecraft's client: one instance keeping the local player, client level, camera entity, font, GUI,
// options, sounds and renderers the program reads (player and level null while no world is open); resources are read
// from the class path's assets; no window, rendering or sound. Its load starts the mods as Forge's client does; a
// single-player world runs an integrated server that the player joins through a memory connection; its loop runs 20
// ticks a second (the client's tick, the server's, then a frame), taking a line that the player types each second,
// and prints what the HUD and the open screen draw when it changes.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.forgespi.language.ModFileScanData;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private static final int TICKS_PER_LINE = 20;

    public LocalPlayer player;
    public ClientLevel level;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final Options options = new Options();
    private Entity cameraEntity;
    private final SoundManager soundManager = new SoundManager();
    private final ModelManager modelManager = new ModelManager();
    private final ResourceManager resourceManager = location -> {
        URL url = Minecraft.class.getClassLoader()
                .getResource("assets/" + location.getNamespace() + "/" + location.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    };
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final GameRenderer gameRenderer = new GameRenderer(this);
    private GameProfile user;
    private Path gameDirectory;
    private IntegratedServer singleplayerServer;
    private ClientPacketListener connection;
    private String shownHud = "nothing";
    private String shownScreen = "nothing";

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * As Forge's client starts: the mods of the class path found by their META-INF/mods.toml and built (registries
     * filled, their configs read from the game directory's config folder), the key mappings and renderers registered,
     * the reload listeners registered, then the first resource reload, in which the client setup runs (its queued work
     * with it) before every reload listener.
     */
    public void load(Path gameDirectory, GameProfile user) throws ReflectiveOperationException {
        this.gameDirectory = gameDirectory;
        this.user = user;
        ModFileScanData scanData = ModFileScanData.scan(Minecraft.class.getClassLoader());
        ModLoader.loadMods(scanData, gameDirectory.resolve("config"));
        RegisterKeyMappingsEvent.BUS.post(new RegisterKeyMappingsEvent(options.keyMappings));
        EntityRenderersEvent.RegisterRenderers.BUS.post(new EntityRenderersEvent.RegisterRenderers(
                entityRenderDispatcher.providers, blockEntityRenderDispatcher.providers));
        List<PreparableReloadListener> reloadListeners = new ArrayList<>(
                List.of(entityRenderDispatcher, blockEntityRenderDispatcher));
        RegisterClientReloadListenersEvent.BUS.post(new RegisterClientReloadListenersEvent(reloadListeners));
        ModLoader.modBusGroups().forEach(bus -> FMLClientSetupEvent.getBus(bus).post(new FMLClientSetupEvent()));
        for (PreparableReloadListener listener : reloadListeners) {
            if (listener instanceof ResourceManagerReloadListener reloadListener) {
                reloadListener.onResourceManagerReload(resourceManager);
            }
        }
    }

    /** Opens the world of this name in the game directory's saves folder (made when absent) and joins it. */
    public void startSingleplayer(String worldName) {
        singleplayerServer = new IntegratedServer(gameDirectory.resolve("saves").resolve(worldName));
        Connection serverEnd = new Connection(PacketFlow.SERVERBOUND);
        connection = new ClientPacketListener(this, Connection.connectToLocalServer(serverEnd), user,
                singleplayerServer.registryAccess());
        singleplayerServer.placeLocalPlayer(serverEnd, user);
    }

    /** Runs the game until the input ends or the server stops, then leaves the world. */
    public void run(BufferedReader input) throws InterruptedException {
        BlockingQueue<Optional<String>> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                for (String line = input.readLine(); line != null; line = input.readLine()) {
                    lines.add(Optional.of(line));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add(Optional.empty());
        }, "Input");
        reader.setDaemon(true);
        reader.start();
        int sinceLine = 0;
        long nextTick = System.nanoTime();
        while (singleplayerServer == null || singleplayerServer.isRunning()) {
            String line = null;
            if (++sinceLine >= TICKS_PER_LINE && !lines.isEmpty()) {
                Optional<String> next = lines.take();
                if (next.isEmpty()) {
                    break;
                }
                line = next.get();
                sinceLine = 0;
            }
            runTick(line);
            nextTick += TimeUnit.MILLISECONDS.toNanos(50);
            TimeUnit.NANOSECONDS.sleep(Math.max(0, nextTick - System.nanoTime()));
        }
        disconnect();
    }

    /** One tick of the loop, with the line typed in it (null for none). */
    public void runTick(String line) {
        if (connection != null) {
            connection.getConnection().tick();
        }
        if (line != null) {
            handleLine(line);
        }
        if (gui.screen() != null) {
            gui.screen().tick();
        }
        if (level != null) {
            level.tick();
        }
        soundManager.tick(false);
        TickEvent.ClientTickEvent.Post.BUS.post(new TickEvent.ClientTickEvent.Post());
        options.keyMappings.forEach(key -> key.setDown(false));
        if (singleplayerServer != null) {
            singleplayerServer.tickServer(() -> true);
        }
        gameRenderer.render(runsNormally -> 0.0F);
        String hud = gameRenderer.hudGraphics().drawn();
        if (!hud.equals(shownHud)) {
            System.out.println("[hud] " + hud);
            shownHud = hud;
        }
        String screen = gameRenderer.screenGraphics().drawn();
        if (gui.screen() != null && !screen.equals(shownScreen)) {
            System.out.println("[screen] " + gui.screen().getClass().getSimpleName() + " draws " + screen);
        }
        shownScreen = gui.screen() == null ? "nothing" : screen;
    }

    // A line naming a key mapping presses its key for one tick; a line with a slash is a command; any other is chat.
    private void handleLine(String line) {
        System.out.println("> " + line);
        KeyMapping key = options.keyMappings.stream().filter(mapping -> mapping.getName().equals(line.trim()))
                .findFirst().orElse(null);
        if (key != null) {
            key.setDown(true);
            KeyMapping.click(key.getKey());
        } else if (connection != null && line.startsWith("/")) {
            connection.sendCommand(line.substring(1));
        } else if (connection != null && !line.isBlank()) {
            connection.sendChat(line);
        }
    }

    /** Leaves the world: the integrated server saves it and stops, and the client logs out. */
    public void disconnect() {
        if (connection != null) {
            connection.getConnection().tick();
        }
        if (singleplayerServer != null) {
            singleplayerServer.stopServer();
            System.out.println("[world] saved in " + singleplayerServer.getWorldDirectory());
            singleplayerServer = null;
        }
        if (connection != null) {
            ClientPlayerNetworkEvent.LoggingOut.BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            connection.getConnection().disconnect();
            connection = null;
        }
        gui.setScreen(null);
        soundManager.stop();
        level = null;
        player = null;
        cameraEntity = null;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public Entity getCameraEntity() {
        return cameraEntity;
    }

    public void setCameraEntity(Entity entity) {
        this.cameraEntity = entity;
    }

    public boolean isPaused() {
        return false;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }
}

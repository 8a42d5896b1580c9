// Stand-in for Minecraft's ServerPlayer: a player on the server; keeps its connection and game mode (which sets its abilities); messages go to its connection;
// its permissions are the server's for its profile; a teleport into another level moves it there and tells its client;
// a menu it opens becomes its open menu and its client is told to show the menu's screen (and when it is closed).
// Each tick its client is told of a change in its health and in its inventory (worn slots among them).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    private GameType gameMode = GameType.SURVIVAL;
    private boolean clientLoaded;
    private int containerCounter;
    public ServerGamePacketListenerImpl connection;
    private float lastSentHealth = -1.0E8F;
    private List<ItemStack> lastSentItems = List.of();

    /**
     * Ignores server and clientInformation, unlike Minecraft's ServerPlayer, which keeps the
     * server and applies the client's settings.
     */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile,
            ClientInformation clientInformation) {
        super(level, gameProfile);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public GameType gameMode() {
        return this.gameMode;
    }

    @Override
    public PermissionSet permissions() {
        return level().getServer().getProfilePermissions(getGameProfile());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this::sendSystemMessage, position(), level(), permissions(), this);
    }

    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot,
            float xRot, boolean setCamera) {
        ServerLevel from = level();
        if (level != from) {
            from.removePlayerImmediately(this);
        }
        super.teleportTo(level, x, y, z, relatives, yRot, xRot, setCamera);
        if (this.connection != null && level != from) {
            this.connection.send(new ClientboundRespawnPacket(level.dimension(), level.dimensionType()));
            resetSentInfo();
        }
        if (this.connection != null) {
            this.connection.send(new ClientboundPlayerPositionPacket(position(), getYRot(), getXRot()));
        }
        if (level != from) {
            PlayerEvent.PlayerChangedDimensionEvent.BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
        }
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.connection == null) {
            return;
        }
        // Only health is sent here, while Minecraft's health packet also carries the food level
        // and saturation.
        if (getHealth() != this.lastSentHealth) {
            this.lastSentHealth = getHealth();
            this.connection.send(new ClientboundSetHealthPacket(this.lastSentHealth));
        }
        Inventory inventory = getInventory();
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            items.add(inventory.getItem(i).copy());
        }
        // Any changed slot resends the whole inventory as container 0, while Minecraft sends
        // changes of the open menu slot by slot.
        for (int i = 0; i < items.size(); i++) {
            if (i >= this.lastSentItems.size() || !ItemStack.matches(items.get(i), this.lastSentItems.get(i))) {
                this.lastSentItems = items;
                this.connection.send(new ClientboundContainerSetContentPacket(0,
                        items.stream().map(ItemStack::copy).toList()));
                break;
            }
        }
    }

    public void resetSentInfo() {
        this.lastSentHealth = -1.0E8F;
        this.lastSentItems = List.of();
    }

    /**
     * Changes only the stored mode and abilities, while Minecraft's ServerPlayer also tells the
     * client of the new mode.
     */
    public boolean setGameMode(GameType gameMode) {
        if (gameMode == this.gameMode) {
            return false;
        }
        this.gameMode = gameMode;
        Abilities abilities = this.getAbilities();
        boolean creative = gameMode == GameType.CREATIVE;
        boolean spectator = gameMode == GameType.SPECTATOR;
        abilities.instabuild = creative;
        abilities.invulnerable = creative || spectator;
        abilities.mayfly = creative || spectator;
        abilities.flying = spectator || abilities.flying && creative;
        abilities.mayBuild = gameMode == GameType.SURVIVAL || creative;
        return true;
    }

    @Override
    public boolean isCreative() {
        return this.gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return this.gameMode == GameType.SPECTATOR;
    }

    @Override
    public void sendSystemMessage(Component message) {
        this.connection.send(new ClientboundSystemChatPacket(message, false));
    }

    @Override
    public void sendOverlayMessage(Component message) {
        this.connection.send(new ClientboundSystemChatPacket(message, true));
    }

    public void setClientLoaded(boolean clientLoaded) {
        this.clientLoaded = clientLoaded;
    }

    /**
     * Sends no slot contents when the menu opens, unlike Minecraft, which sets up the menu to send
     * its contents and later changes.
     */
    public OptionalInt openMenu(MenuProvider provider) {
        if (this.containerMenu != this.inventoryMenu) {
            this.closeContainer();
        }
        this.containerCounter = this.containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(this.containerCounter, this.getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        this.connection.send(new ClientboundOpenScreenPacket(menu.containerId, menu.getType(),
                provider.getDisplayName()));
        this.containerMenu = menu;
        return OptionalInt.of(this.containerCounter);
    }

    @Override
    public void closeContainer() {
        this.connection.send(new ClientboundContainerClosePacket(this.containerMenu.containerId));
        this.doCloseContainer();
    }

    public void doCloseContainer() {
        this.containerMenu.removed(this);
        this.containerMenu = this.inventoryMenu;
    }
}

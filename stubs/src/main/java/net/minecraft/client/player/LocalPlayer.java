// Stand-in for Minecraft's LocalPlayer: the client's own player, kept like any player, in the game mode the server
// gave its client; closing its menu closes the screen and tells the server; no input of its own.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends AbstractClientPlayer {
    private final GameType gameMode;

    public LocalPlayer(ClientLevel level, GameProfile profile, GameType gameMode) {
        super(level, profile);
        this.gameMode = gameMode;
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    @Override
    public void closeContainer() {
        Minecraft.getInstance().getConnection().getConnection().send(
                new ServerboundContainerClosePacket(containerMenu.containerId));
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        Minecraft.getInstance().gui.setScreen(null);
    }
}

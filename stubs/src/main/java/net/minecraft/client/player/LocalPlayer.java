// Stand-in for Minecraft's LocalPlayer: the client's own player, kept like any player, in the game mode the server
// gave its client; its sounds play at once and its messages are shown by the GUI; closing its menu closes the screen
// and tells the server; no input of its own.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends AbstractClientPlayer {
    private final GameType gameMode;

    public LocalPlayer(ClientLevel level, GameProfile profile, GameType gameMode) {
        super(level, profile);
        this.gameMode = gameMode;
    }

    @Override
    public void playSound(SoundEvent sound, float volume, float pitch) {
        this.level().playLocalSound(this.getX(), this.getY(), this.getZ(), sound, this.getSoundSource(), volume, pitch,
                false);
    }

    @Override
    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().gui.getChat().addMessage(message);
    }

    @Override
    public void sendOverlayMessage(Component message) {
        Minecraft.getInstance().gui.setOverlayMessage(message, false);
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

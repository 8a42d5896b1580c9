// Stand-in for Minecraft's PlayerList: keeps the players on the server and its operators; puts each player into its
// level with a connection, tells its client where it is, and posts its login; sends system messages to every player.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    /**
     * Loads no saved data and announces no join to other players, unlike Minecraft, which does
     * both.
     */
    public void placeNewPlayer(Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        players.add(player);
        player.connection = new ServerGamePacketListenerImpl(player.level().getServer(), connection, player, cookie);
        player.connection.send(new ClientboundLoginPacket(player.getId(), player.level().dimension(),
                player.level().dimensionType(), player.gameMode()));
        player.connection.send(new ClientboundSetTimePacket(player.level().getGameTime()));
        player.connection.send(new ClientboundPlayerPositionPacket(player.position(), player.getYRot(),
                player.getXRot()));
        player.level().addFreshEntity(player);
        PlayerEvent.PlayerLoggedInEvent.BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /**
     * Only drops and discards the player, while Minecraft also saves its data and tells the other
     * clients it left.
     */
    public void remove(ServerPlayer player) {
        players.remove(player);
        player.discard();
    }

    /**
     * Returns a copy, unlike Minecraft, which returns its live list.
     */
    public List<ServerPlayer> getPlayers() {
        return List.copyOf(players);
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().name().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public void op(GameProfile profile) {
        ops.add(profile.id());
    }

    public boolean isOp(GameProfile profile) {
        return ops.contains(profile.id());
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer player : players) {
            if (overlay) {
                player.sendOverlayMessage(message);
            } else {
                player.sendSystemMessage(message);
            }
        }
    }
}

// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's side of the game connection; packets sent to
// the player go to its connection, and what the player's client sends is handled here: a command is run as the
// player, a chat message is shown to every player, a click on the open menu's slot goes to that menu (while it is
// valid), closing it closes the player's menu, a mod payload goes to its channel with the player as sender.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundChatPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.Channel;

public class ServerGamePacketListenerImpl implements PacketListener {
    private final MinecraftServer server;
    private final Connection connection;
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player,
            CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        connection.setListener(this);
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    public Connection getConnection() {
        return connection;
    }

    @Override
    public void handlePacket(Packet<?> packet) {
        if (packet instanceof ServerboundChatCommandPacket command) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command.command());
        } else if (packet instanceof ServerboundChatPacket chat) {
            server.getPlayerList().broadcastSystemMessage(
                    Component.translatable("chat.type.text", player.getDisplayName(), chat.message()), false);
        } else if (packet instanceof ServerboundContainerClickPacket click) {
            AbstractContainerMenu menu = player.containerMenu;
            if (menu.containerId == click.containerId() && !player.isSpectator() && menu.stillValid(player)) {
                menu.clicked(click.slotNum(), click.buttonNum(), click.clickType(), player);
            }
        } else if (packet instanceof ServerboundContainerClosePacket) {
            player.doCloseContainer();
        } else if (packet instanceof ServerboundCustomPayloadPacket custom) {
            Channel.receive(custom.payload(), PacketFlow.SERVERBOUND, new CustomPayloadEvent.Context(player));
        }
    }
}

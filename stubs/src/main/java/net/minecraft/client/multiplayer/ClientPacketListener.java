// Stand-in for Minecraft's ClientPacketListener: the client's side of the game connection. It sends what the player
// types (a command or a chat message) and handles what the server sends: the level the player is in (a new client level
// on joining and on each change of dimension), its position, health and inventory, the time, the level's blocks (with
// their block entities' data) and entities (added, moved, their synched data, removed), messages and titles shown by
// the GUI, sounds played by the sound manager, a menu opened (its screen shown) or closed, and mod payloads handed to
// their channel.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundChatPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.Channel;

/**
 * Every packet runs through one instanceof chain in handlePacket, at once on the calling thread,
 * whereas the game calls a separate handler for each packet type and first moves the work onto the
 * client thread.
 */
public class ClientPacketListener implements PacketListener {
    private final Minecraft minecraft;
    private final Connection connection;
    private final GameProfile localGameProfile;
    private final RegistryAccess registryAccess;
    private GameType gameType = GameType.SURVIVAL;

    public ClientPacketListener(Minecraft minecraft, Connection connection, GameProfile localGameProfile,
            RegistryAccess registryAccess) {
        this.minecraft = minecraft;
        this.connection = connection;
        this.localGameProfile = localGameProfile;
        this.registryAccess = registryAccess;
        connection.setListener(this);
    }

    public Connection getConnection() {
        return connection;
    }

    public void sendChat(String message) {
        connection.send(new ServerboundChatPacket(message));
    }

    public void sendCommand(String command) {
        connection.send(new ServerboundChatCommandPacket(command));
    }

    @Override
    public void handlePacket(Packet<?> packet) {
        if (packet instanceof ClientboundLoginPacket login) {
            gameType = login.gameType();
            enterLevel(login.playerId(), login.dimension(), login.dimensionType());
        } else if (packet instanceof ClientboundRespawnPacket respawn) {
            // A respawn keeps the game mode taken at login, whereas the game's respawn packet
            // carries its own game mode.
            enterLevel(minecraft.player.getId(), respawn.dimension(), respawn.dimensionType());
        } else if (packet instanceof ClientboundPlayerPositionPacket position) {
            // The position is taken as absolute and no teleport acceptance is sent back, unlike
            // the game, which applies the packet's relative flags and answers with an acceptance
            // packet.
            minecraft.player.snapTo(position.position().x, position.position().y, position.position().z,
                    position.yRot(), position.xRot());
        } else if (packet instanceof ClientboundSetHealthPacket health) {
            minecraft.player.setHealth(health.health());
        } else if (packet instanceof ClientboundContainerSetContentPacket content && content.containerId() == 0) {
            for (int i = 0; i < content.items().size(); i++) {
                minecraft.player.getInventory().setItem(i, content.items().get(i));
            }
        } else if (packet instanceof ClientboundSetTimePacket time) {
            minecraft.level.setGameTime(time.gameTime());
        } else if (packet instanceof ClientboundBlockUpdatePacket block) {
            minecraft.level.setBlock(block.pos(), block.blockState(), Block.UPDATE_ALL | Block.UPDATE_KNOWN_SHAPE);
        } else if (packet instanceof ClientboundBlockEntityDataPacket data) {
            BlockEntity blockEntity = minecraft.level.getBlockEntity(data.pos());
            if (blockEntity != null && blockEntity.getType() == data.type()) {
                blockEntity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, registryAccess,
                        data.tag()));
            }
        } else if (packet instanceof ClientboundAddEntityPacket add) {
            Entity entity = add.type().create(minecraft.level, EntitySpawnReason.LOAD);
            if (entity != null) {
                entity.setId(add.id());
                // Only the id and pose are set, while the game's recreateFromPacket also takes the
                // entity's UUID from the packet.
                entity.snapTo(add.position().x, add.position().y, add.position().z, add.yRot(), add.xRot());
                minecraft.level.addEntity(entity);
            }
        } else if (packet instanceof ClientboundTeleportEntityPacket move) {
            Entity entity = minecraft.level.getEntity(move.id());
            if (entity != null) {
                entity.snapTo(move.position().x, move.position().y, move.position().z, move.yRot(), move.xRot());
            }
        } else if (packet instanceof ClientboundSetEntityDataPacket data) {
            Entity entity = minecraft.level.getEntity(data.id());
            if (entity != null) {
                entity.getEntityData().assignValues(data.packedItems());
            }
        } else if (packet instanceof ClientboundRemoveEntitiesPacket remove) {
            remove.entityIds().forEach(id -> minecraft.level.removeEntity(id, Entity.RemovalReason.DISCARDED));
        } else if (packet instanceof ClientboundSystemChatPacket chat) {
            if (chat.overlay()) {
                minecraft.gui.setOverlayMessage(chat.content(), false);
            } else {
                minecraft.gui.getChat().addMessage(chat.content());
            }
        } else if (packet instanceof ClientboundSetTitleTextPacket title) {
            minecraft.gui.setTitle(title.text());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
            minecraft.gui.setSubtitle(subtitle.text());
        } else if (packet instanceof ClientboundSoundPacket sound) {
            minecraft.getSoundManager().play(new SimpleSoundInstance(sound.sound().value(), sound.source(),
                    sound.volume(), sound.pitch(), RandomSource.create(sound.seed()), sound.x(), sound.y(), sound.z()));
        } else if (packet instanceof ClientboundOpenScreenPacket open) {
            MenuScreens.create(open.type(), minecraft, open.containerId(), open.title());
        } else if (packet instanceof ClientboundContainerClosePacket) {
            minecraft.player.clientSideCloseContainer();
        } else if (packet instanceof ClientboundCustomPayloadPacket custom) {
            Channel.receive(custom.payload(), PacketFlow.CLIENTBOUND, new CustomPayloadEvent.Context(null));
        }
    }

    // As the game does on joining and respawning: a new client level and a new local player with the same id in it.
    private void enterLevel(int playerId, ResourceKey<Level> dimension, DimensionType dimensionType) {
        ClientLevel level = new ClientLevel(dimension, dimensionType, registryAccess);
        LocalPlayer player = new LocalPlayer(level, localGameProfile, gameType);
        player.setId(playerId);
        level.addEntity(player);
        minecraft.level = level;
        minecraft.player = player;
        minecraft.setCameraEntity(player);
        // This console line has no counterpart in the game, which prints nothing on entering a
        // level.
        System.out.println("[world] " + localGameProfile.name() + " is in " + dimension.identifier());
    }
}

// Stand-in for Minecraft's ChunkMap, the part that tells the clients of the players in its level what is there: a player
// new to the level gets every block set in it, then each block changed (with its block entity's update packet); and
// the entities within tracking range: one added to the level at once, and at each tick those come into range (added),
// moved, their synched data when it changes, removed. No chunks are loaded or sent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public class ChunkMap {
    /**
     * One fixed range of 80 blocks for every entity; the game takes each entity type's own
     * tracking range, capped by the view distance.
     */
    private static final double TRACKING_RANGE = 80.0;

    private final ServerLevel level;
    private final Map<ServerPlayer, Map<Entity, Sent>> seen = new HashMap<>();

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    private record Sent(Vec3 position, float yRot, float xRot, List<SynchedEntityData.DataValue<?>> data) {
        static Sent of(Entity entity) {
            return new Sent(entity.position(), entity.getYRot(), entity.getXRot(), entity.getEntityData().packAll());
        }
    }

    public void tick(List<ServerPlayer> players) {
        Set<BlockPos> changed = level.takeChangedBlocks();
        List<ServerPlayer> here = players.stream().filter(player -> player.level() == level).toList();
        seen.keySet().retainAll(here);
        for (ServerPlayer player : here) {
            Map<Entity, Sent> tracked = seen.get(player);
            if (tracked == null) {
                tracked = new HashMap<>();
                seen.put(player, tracked);
                // A new viewer gets each block ever set as single block updates; the game sends
                // whole chunks.
                sendBlocks(player, level.setBlocks());
            } else {
                sendBlocks(player, changed);
            }
            trackEntities(player, tracked);
        }
    }

    public void addEntity(Entity entity) {
        seen.forEach((player, tracked) -> {
            if (entity != player && !tracked.containsKey(entity) && inRange(player, entity)) {
                pair(player, entity, tracked);
            }
        });
    }

    private static boolean inRange(ServerPlayer player, Entity entity) {
        // Distance here is measured in three dimensions; the game compares horizontal distance
        // only.
        return entity.level() == player.level() && entity.distanceToSqr(player) <= TRACKING_RANGE * TRACKING_RANGE;
    }

    private static void pair(ServerPlayer player, Entity entity, Map<Entity, Sent> tracked) {
        Sent now = Sent.of(entity);
        tracked.put(entity, now);
        player.connection.send(new ClientboundAddEntityPacket(entity.getId(), entity.getType(), now.position(),
                now.yRot(), now.xRot()));
        player.connection.send(new ClientboundSetEntityDataPacket(entity.getId(), now.data()));
    }

    private static void sendBlocks(ServerPlayer player, Set<BlockPos> positions) {
        for (BlockPos pos : positions) {
            player.connection.send(new ClientboundBlockUpdatePacket(pos, player.level().getBlockState(pos)));
            BlockEntity blockEntity = player.level().getBlockEntity(pos);
            Packet<?> update = blockEntity == null ? null : blockEntity.getUpdatePacket();
            if (update != null) {
                player.connection.send(update);
            }
        }
    }

    private static void trackEntities(ServerPlayer player, Map<Entity, Sent> tracked) {
        List<Integer> removed = new ArrayList<>();
        tracked.keySet().removeIf(entity -> {
            boolean gone = entity.isRemoved() || !inRange(player, entity);
            if (gone) {
                removed.add(entity.getId());
            }
            return gone;
        });
        if (!removed.isEmpty()) {
            player.connection.send(new ClientboundRemoveEntitiesPacket(removed));
        }
        for (Entity entity : player.level().getEntitiesOfClass(Entity.class,
                player.getBoundingBox().inflate(TRACKING_RANGE), entity -> entity != player && inRange(player, entity))) {
            if (!tracked.containsKey(entity)) {
                pair(player, entity, tracked);
                continue;
            }
            Sent now = Sent.of(entity);
            Sent last = tracked.put(entity, now);
            // Any change of position or rotation sends a full teleport packet at once; the game
            // sends relative moves at each entity type's update interval.
            if (!now.position().equals(last.position()) || now.yRot() != last.yRot() || now.xRot() != last.xRot()) {
                player.connection.send(new ClientboundTeleportEntityPacket(entity.getId(), now.position(),
                        now.yRot(), now.xRot()));
            }
            if (!now.data().equals(last.data())) {
                player.connection.send(new ClientboundSetEntityDataPacket(entity.getId(), now.data()));
            }
        }
    }
}

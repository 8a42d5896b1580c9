// Stand-in for Minecraft's ChunkMap, the part that tells each player's client of its level: on entering a level every
// block set in it, then each block changed (with its block entity's update packet); and the entities within tracking
// range (added, moved, their synched data when it changes, removed). No chunks are loaded or sent.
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
    private static final double TRACKING_RANGE = 80.0;

    private final Map<ServerPlayer, Seen> seen = new HashMap<>();

    private record Seen(ServerLevel level, Map<Entity, Sent> entities) {
    }

    private record Sent(Vec3 position, float yRot, float xRot, List<SynchedEntityData.DataValue<?>> data) {
        static Sent of(Entity entity) {
            return new Sent(entity.position(), entity.getYRot(), entity.getXRot(), entity.getEntityData().packAll());
        }
    }

    public void tick(Iterable<ServerLevel> levels, List<ServerPlayer> players) {
        Map<ServerLevel, Set<BlockPos>> changed = new HashMap<>();
        levels.forEach(level -> changed.put(level, level.takeChangedBlocks()));
        seen.keySet().retainAll(players);
        for (ServerPlayer player : players) {
            Seen before = seen.get(player);
            if (before == null || before.level() != player.level()) {
                before = new Seen(player.level(), new HashMap<>());
                seen.put(player, before);
                sendBlocks(player, player.level().setBlocks());
            } else {
                sendBlocks(player, changed.get(player.level()));
            }
            trackEntities(player, before.entities());
        }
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
            boolean gone = entity.isRemoved() || entity.level() != player.level()
                    || entity.distanceToSqr(player) > TRACKING_RANGE * TRACKING_RANGE;
            if (gone) {
                removed.add(entity.getId());
            }
            return gone;
        });
        if (!removed.isEmpty()) {
            player.connection.send(new ClientboundRemoveEntitiesPacket(removed));
        }
        for (Entity entity : player.level().getEntitiesOfClass(Entity.class,
                player.getBoundingBox().inflate(TRACKING_RANGE), entity -> entity != player
                        && entity.distanceToSqr(player) <= TRACKING_RANGE * TRACKING_RANGE)) {
            Sent now = Sent.of(entity);
            Sent last = tracked.put(entity, now);
            if (last == null) {
                player.connection.send(new ClientboundAddEntityPacket(entity.getId(), entity.getType(),
                        now.position(), now.yRot(), now.xRot()));
            } else if (!now.position().equals(last.position()) || now.yRot() != last.yRot()
                    || now.xRot() != last.xRot()) {
                player.connection.send(new ClientboundTeleportEntityPacket(entity.getId(), now.position(),
                        now.yRot(), now.xRot()));
            }
            if (last == null || !now.data().equals(last.data())) {
                player.connection.send(new ClientboundSetEntityDataPacket(entity.getId(), now.data()));
            }
        }
    }
}

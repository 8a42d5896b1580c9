// Stand-in for Minecraft's ClientLevel: the client's copy of a level, keeping the entities and blocks the server sends
// (and where its block entities are); its tick advances its time and ticks its entities and block entities; a sound
// played here (one the local player makes, or a local one) goes to the sound manager at once; no chunks.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel extends Level {
    private final Set<BlockPos> blockEntityPositions = new LinkedHashSet<>();

    public ClientLevel(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess) {
        super(dimension, dimensionType, registryAccess, true);
    }

    public void addEntity(Entity entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity entity = getEntity(id);
        if (entity != null) {
            entity.remove(reason);
            entities.remove(entity);
        }
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        boolean changed = super.setBlock(pos, state, flags, recursionLeft);
        if (getBlockEntity(pos) != null) {
            blockEntityPositions.add(pos.immutable());
        } else {
            blockEntityPositions.remove(pos);
        }
        return changed;
    }

    public List<BlockEntity> blockEntities() {
        return blockEntityPositions.stream().map(this::getBlockEntity).filter(Objects::nonNull).toList();
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.tickCount++;
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
        tickBlockEntities();
    }

    // As the game: a sound the local player makes plays at once on its own client (the server sends it to the others).
    @Override
    public void playSound(Entity source, double x, double y, double z, Holder<SoundEvent> sound,
            SoundSource category, float volume, float pitch) {
        if (source != null && source == Minecraft.getInstance().player) {
            playLocalSound(x, y, z, sound.value(), category, volume, pitch, false);
        }
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource category, float volume,
            float pitch, boolean distanceDelay) {
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound, category, volume, pitch,
                RandomSource.create(getRandom().nextLong()), x, y, z));
    }

    public Iterable<Entity> entitiesForRendering() {
        return List.copyOf(entities);
    }
}

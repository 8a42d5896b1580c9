// Stand-in for Minecraft's Level: keeps block states (a change runs the old block's removal and the new state's placement, and notifies and updates its neighbours, as the game does; redstone signals are read from the stored blocks), block entities and entities in memory; its sounds are played by the server or client level; no lighting, chunks or particles.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("minecraft", "overworld"));

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RegistryAccess registryAccess;
    private final boolean clientSide;
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final RandomSource random = RandomSource.create();
    private final WorldBorder worldBorder = new WorldBorder();
    private final DamageSources damageSources;
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess,
            boolean clientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.registryAccess = registryAccess;
        this.clientSide = clientSide;
        this.damageSources = new DamageSources(registryAccess);
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Override
    public int getMinY() {
        return dimensionType.minY();
    }

    @Override
    public int getHeight() {
        return dimensionType.height();
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getOverworldClockTime() {
        return gameTime;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        // Every unstored position reads as plain air, including positions outside the height
        // range, where the game gives void air.
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    // As the game: on the server the new state's onPlace runs, and, when the block changes under UPDATE_NEIGHBORS, the
    // old one's removal; UPDATE_NEIGHBORS also notifies the six neighbours (neighborChanged); unless the flags say the
    // shape is known, each neighbour's shape is updated from the new state, and a neighbour whose update gives another
    // state takes it, which may cascade; one whose update gives air is destroyed on the server, dropping its loot.
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        BlockEntity entity = blockEntities.get(pos);
        if (entity != null && state.getBlock() != old.getBlock()) {
            blockEntities.remove(pos).setRemoved();
            entity = null;
        }
        if (state.getBlock() != old.getBlock() && (flags & Block.UPDATE_NEIGHBORS) != 0 && this instanceof ServerLevel level) {
            old.affectNeighborsAfterRemoval(level, pos, false);
        }
        if (!clientSide) {
            state.onPlace(this, pos, old, false);
        }
        if (entity != null) {
            entity.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            entity = entityBlock.newBlockEntity(pos, state);
            if (entity != null) {
                entity.setLevel(this);
                blockEntities.put(pos, entity);
            }
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            updateNeighborsAt(pos, old.getBlock());
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = pos.relative(direction);
                BlockState neighborState = getBlockState(neighbor);
                BlockState updated = neighborState.updateShape(this, this, neighbor, direction.getOpposite(), pos,
                        state, random);
                if (updated != neighborState && !updated.isAir()) {
                    setBlock(neighbor, updated, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS),
                            recursionLeft - 1);
                } else if (updated != neighborState && !clientSide) {
                    destroyBlock(neighbor, true);
                }
            }
        }
        return true;
    }

    protected void tickBlockEntities() {
        for (BlockEntity entity : List.copyOf(blockEntities.values())) {
            tickBlockEntity(entity);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T entity) {
        BlockState state = entity.getBlockState();
        if (blockEntities.get(entity.getBlockPos()) == entity && state.getBlock() instanceof EntityBlock block) {
            BlockEntityTicker<T> ticker = block.getTicker(this, state, (BlockEntityType<T>) entity.getType());
            if (ticker != null) {
                ticker.tick(this, entity.getBlockPos(), state, entity);
            }
        }
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        // Always leaves plain air and ignores movedByPiston; the game leaves the old fluid's
        // block, so a waterlogged block turns to water, and passes the moving flag on.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    // A dropping break on the server rolls the block's drops (its loot table) into item entities.
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (dropBlock && this instanceof ServerLevel level) {
            LootParams.Builder loot = new LootParams.Builder(level)
                    .withOptionalParameter(LootContextParams.BLOCK_ENTITY, getBlockEntity(pos));
            for (ItemStack stack : state.getDrops(loot)) {
                addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
            }
        }
        return removeBlock(pos, false);
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Each neighbour is told at once and nested, in Direction.values() order starting with
        // down; the game queues these calls in the order west, east, down, up, north, south.
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            getBlockState(neighbor).handleNeighborChanged(this, neighbor, block, null, false);
        }
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (getSignal(pos.relative(direction), direction) > 0) {
                return true;
            }
        }
        return false;
    }

    // A conductor (a full block unless its properties say otherwise) also passes on the direct signals it receives.
    private int getSignal(BlockPos pos, Direction direction) {
        BlockState state = getBlockState(pos);
        int signal = state.getSignal(this, pos, direction);
        if (state.isRedstoneConductor(this, pos)) {
            for (Direction from : Direction.values()) {
                BlockPos source = pos.relative(from);
                signal = Math.max(signal, getBlockState(source).getDirectSignal(this, source, from));
            }
        }
        return signal;
    }

    /**
     * No tick is ever scheduled here, so a block that waits on a scheduled tick never gets it; the
     * game runs the tick once the delay has passed.
     */
    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxY(); y >= getMinY(); y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return getMinY();
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
    }

    public boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    /**
     * Any non-empty collision shape in a cell the box touches counts, even if the shape misses the
     * box, and the entity, other entities and the world border are ignored; the game checks all of
     * these.
     */
    public boolean noCollision(Entity entity, AABB box) {
        for (BlockPos pos : blocksIn(box)) {
            if (!getBlockState(pos).getCollisionShape(this, pos).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public boolean containsAnyLiquid(AABB box) {
        for (BlockPos pos : blocksIn(box)) {
            if (!getBlockState(pos).getFluidState().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static List<BlockPos> blocksIn(AABB box) {
        List<BlockPos> list = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    list.add(new BlockPos(x, y, z));
                }
            }
        }
        return list;
    }

    // ---- chunks and light: everything is held in memory ----

    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    public boolean hasChunk(int x, int z) {
        return true;
    }

    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    /**
     * Each call builds a new chunk object, where the game returns the one chunk it holds for that
     * position.
     */
    public LevelChunk getChunk(int x, int z) {
        return new LevelChunk(this, new ChunkPos(x, z));
    }

    public LevelChunk getChunk(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /**
     * With no light engine, brightness and sky darkening are always zero and it is never dark
     * outside, unlike the game.
     */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return 0;
    }

    public int getMaxLocalRawBrightness(BlockPos pos) {
        return 0;
    }

    public int getSkyDarken() {
        return 0;
    }

    public boolean isDarkOutside() {
        return false;
    }

    // ---- entities ----

    @Override
    public boolean addFreshEntity(Entity entity) {
        // Always reports success, and an entity already held is skipped without notice; the game's
        // server level returns false when it cannot add an entity, such as one with a duplicate
        // UUID.
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
        return true;
    }

    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id && !entity.isRemoved()) {
                return entity;
            }
        }
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)
                    && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public List<? extends Player> players() {
        List<Player> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player && !player.isRemoved()) {
                found.add(player);
            }
        }
        return found;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, e -> !e.isSpectator());
    }

    public Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> filter) {
        Player nearest = null;
        double best = -1.0;
        for (Player player : players()) {
            double d = player.distanceToSqr(x, y, z);
            if (filter.test(player) && (distance < 0.0 || d < distance * distance) && (best < 0.0 || d < best)) {
                nearest = player;
                best = d;
            }
        }
        return nearest;
    }

    /**
     * Entity events and game events go nowhere here, so no listener, such as a sculk sensor, ever
     * hears them.
     */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    public void gameEvent(Entity source, Holder<GameEvent> event, Vec3 pos) {
    }

    // ---- sounds are played by the server and client levels; particles do nothing ----

    public void playSound(Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume,
            float pitch) {
        playSound(source, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, category, volume, pitch);
    }

    public void playSound(Entity source, double x, double y, double z, SoundEvent sound, SoundSource category,
            float volume, float pitch) {
        playSound(source, x, y, z, BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), category, volume, pitch);
    }

    public void playSound(Entity source, double x, double y, double z, Holder<SoundEvent> sound,
            SoundSource category, float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource category, float volume,
            float pitch, boolean distanceDelay) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy,
            double dz) {
    }
}

/*
 * Keeps a substitute block whose outline, collision, drops and pick item come from a block state
 * stored in its FlickerLightBlockEntity, falling back to a full outline, no collision and no drops
 * when that state is missing or air. The LIGHT property holds a value in 0..15, and only the
 * server gets a ticker, which calls FlickerLightBlockEntity.serverTick.
 */
package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.block.entity.FlickerLightBlockEntity;
import com.telnevio.registry.ModBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Invisible light-emitting block that stands in for an original block kept
 * in its block entity, borrowing that block's shapes, drops and pick item.
 */
public class FlickerLightBlock extends BaseEntityBlock {
    public static final MapCodec<FlickerLightBlock> CODEC = MapCodec.unit(() -> null);

    /**
     * Block-state light value in 0..15, set to 0 in the default state.
     */
    public static final IntegerProperty LIGHT = IntegerProperty.create("light", 0, 15);

    public FlickerLightBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LIGHT, 0));
    }

    @Override
    protected MapCodec<FlickerLightBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIGHT);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    private static BlockState original(BlockGetter level, BlockPos pos) {
        // Null when the block entity is absent or of another type, which each caller below checks.
        return level.getBlockEntity(pos) instanceof FlickerLightBlockEntity be ? be.getOriginal() : null;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        BlockState original = original(level, pos);
        // A missing or air original gives a full-cube outline, so the block can still be targeted.
        return original == null || original.isAir() ? Shapes.block() : original.getShape(level, pos, context);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        BlockState original = original(level, pos);
        // Collision instead falls back to empty, so entities pass through when there is no solid
        // original.
        return original == null || original.isAir() ? Shapes.empty() : original.getCollisionShape(level, pos, context);
    }

    @Override
    public boolean propagatesSkylightDown(BlockState state) {
        // Skylight passes down whatever the original block is.
        return true;
    }

    @Override
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        // The block entity comes from the loot parameters; without a FlickerLightBlockEntity
        // there, or with an air original, nothing drops.
        BlockEntity be = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        if (be instanceof FlickerLightBlockEntity flicker && !flicker.getOriginal().isAir()) {
            // Rolls the original block's own drops with the same loot parameters.
            return flicker.getOriginal().getDrops(builder);
        }
        return List.of();
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        BlockState original = original(level, pos);
        // Pick-block gives the original block's item and ignores includeData.
        return original == null ? ItemStack.EMPTY : new ItemStack(original.getBlock());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every placed block gets a FlickerLightBlockEntity, which original() looks up.
        return new FlickerLightBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker; on the server createTickerHelper returns the lambda only when
        // type is the FLICKER_LIGHT type, so the cast inside it always sees that entity type.
        return level.isClientSide() ? null : createTickerHelper(type, ModBlockEntities.FLICKER_LIGHT.get(),
                (lvl, pos, st, be) -> FlickerLightBlockEntity.serverTick(lvl, pos, st, (FlickerLightBlockEntity) be));
    }
}

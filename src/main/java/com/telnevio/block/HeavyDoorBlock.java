/*
 * Master block of a 3x3 door that fills the whole grid when placed. Placement first checks that
 * each of the nine grid positions given by partPos is buildable; if any fails, nothing is placed.
 * The server then fills the other positions through placeParts. This block is never drawn as a
 * block model, and it carries the door's block entity, which is ticked only on the server.
 */
package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
import com.telnevio.block.entity.HeavyDoorBlockEntity;
import com.telnevio.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Master block of the 3x3 heavy door. It carries the {@link HeavyDoorBlockEntity}
 * that runs the door; the other positions are {@link HeavyDoorPartBlock}s.
 */
public class HeavyDoorBlock extends AbstractHeavyDoorBlock implements EntityBlock {
    /**
     * The codec uses the one-argument constructor, so a door built from it always gets the
     * "heavy_door" texture.
     */
    @SuppressWarnings("deprecation")
    public static final MapCodec<HeavyDoorBlock> CODEC = simpleCodec(HeavyDoorBlock::new);

    private final String texture;

    public HeavyDoorBlock(BlockBehaviour.Properties properties) {
        this(properties, "heavy_door");
    }

    /**
     * Only this constructor accepts a texture other than the default, and the texture cannot
     * change afterwards.
     */
    public HeavyDoorBlock(BlockBehaviour.Properties properties, String texture) {
        super(properties);
        this.texture = texture;
    }

    /**
     * The texture this door is drawn with; "heavy_door" unless another one
     * was given.
     */
    public String texture() {
        return texture;
    }

    @Override
    protected MapCodec<HeavyDoorBlock> codec() {
        return CODEC;
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = context.getHorizontalDirection().getOpposite();
        BlockPos master = context.getClickedPos();
        Level level = context.getLevel();

        // The whole 3x3 zone must be free, buildable and replaceable.
        for (int part = 0; part < 9; part++) {
            BlockPos p = partPos(master, facing, part);
            if (p.getY() >= Compat.maxBuildHeight(level)
                    || !level.getWorldBorder().isWithinBounds(p)
                    || !level.getBlockState(p).canBeReplaced(context)) {
                return null;
            }
        }
        // Only the clicked position becomes MASTER; the other parts are placed later in
        // setPlacedBy.
        return defaultBlockState().setValue(FACING, facing).setValue(PART, MASTER);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
            @Nullable LivingEntity placer, ItemStack stack) {
        // Parts are placed on the server side only.
        if (!level.isClientSide()) {
            placeParts(level, pos, state, 3);
        }
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // No block model is rendered for this state.
        return RenderShape.INVISIBLE;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each master position gets its own block entity.
        return new HeavyDoorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker. The type check also means the cast below only receives this
        // door's block entity.
        if (level.isClientSide() || type != ModBlockEntities.HEAVY_DOOR.get()) return null;
        return (lvl, pos, st, be) -> HeavyDoorBlockEntity.serverTick(lvl, pos, st, (HeavyDoorBlockEntity) be);
    }
}

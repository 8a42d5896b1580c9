/*
 * Keeps a light block alive through a self-renewing chain of scheduled ticks: each tick asks
 * TacticalVest whether the position is still needed, then either reschedules itself or replaces
 * itself with air. The chain only runs once some caller has scheduled a first tick, and it stops
 * for good once the block is gone.
 */
package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.system.TacticalVest;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Invisible light source without collision, placed for a tactical vest. It re-checks itself on
 * scheduled ticks and turns into air once {@link TacticalVest} no longer keeps it.
 */
public class VestLightBlock extends Block {
    public static final MapCodec<VestLightBlock> CODEC = simpleCodec(VestLightBlock::new);
    /**
     * Range is 1 to 15, so a level of 0 cannot be stored in this property.
     */
    public static final IntegerProperty LIGHT = IntegerProperty.create("light", 1, 15);

    // Interval in ticks between checks whether the light may stay.
    public static final int CHECK_TICKS = 4;

    public VestLightBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default state uses the top of the range.
        registerDefaultState(stateDefinition.any().setValue(LIGHT, 15));
    }

    @Override
    protected MapCodec<VestLightBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIGHT);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // An empty outline shape means the block cannot be targeted or highlighted.
        return Shapes.empty();
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.empty();
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public boolean canBeReplaced(BlockState state, BlockPlaceContext ctx) {
        // Any placement may overwrite the light, for example a player placing a block into the
        // same space.
        return true;
    }

    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Flag 3 combines neighbour updates with sending the change to clients. Each tick
        // schedules only the next one, so at 20 ticks per second and CHECK_TICKS of 4 the light is
        // re-checked five times a second.
        if (!TacticalVest.keepsLight(level, pos))
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        else
            level.scheduleTick(pos, this, CHECK_TICKS);
    }
}

/*
 * Models a 3×3 door as nine cells that share facing, open and lock values, with the master at the
 * bottom centre; partPos and masterPos convert between a cell's PART and the master position.
 * Static helpers place the cells and write OPEN and LOCK across the grid, while updateShape turns
 * a cell to air once a grid neighbour stops matching. Keycard use, bare-hand use and redstone from
 * neighbour changes are all routed to the HeavyDoorBlockEntity at the master, which owns movement,
 * and the cells supply shapes, pathing and the state flags.
 */
package com.telnevio.block;

import com.telnevio.Compat;
import com.telnevio.block.entity.HeavyDoorBlockEntity;
import com.telnevio.compat.ItemInteractionResult;
import com.telnevio.item.KeycardItem;
import com.telnevio.item.Scp005Item;
import com.telnevio.registry.ModBlocks;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.Facility;
import com.telnevio.system.TacticalVest;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * 3×3 heavy door. All nine cells are invisible and carry the collision;
 * the block entity at the master cell drives the door.
 */
public abstract class AbstractHeavyDoorBlock extends Block {
    /**
     * Horizontal direction the door faces; the panel lies across it, and its clockwise side is the
     * +column direction of the grid.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** 0..8, row-major from the bottom row; 1 (bottom centre) is the master. */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 8);
    /**
     * Kept equal on all nine cells; it switches the shapes and pathing below.
     */
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    /** Keycard clearance required to operate. 0 means unlocked. */
    public static final IntegerProperty LOCK = IntegerProperty.create("lock", 0, 5);

    /**
     * PART value of the cell that holds the block entity; partPos offsets are measured from it.
     */
    public static final int MASTER = 1;

    /**
     * Full-width panel 6 pixels thick, from 5 to 11, centred in the cell; the Z variant is thin
     * along Z and serves doors facing north or south, PANEL_X those facing east or west.
     */
    private static final VoxelShape PANEL_Z = Block.box(0, 0, 5, 16, 16, 11);
    private static final VoxelShape PANEL_X = Block.box(5, 0, 0, 11, 16, 16);

    protected AbstractHeavyDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Defaults are a closed, unlocked master facing north.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(PART, MASTER)
                .setValue(OPEN, false)
                .setValue(LOCK, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All four properties must be registered here or setValue on them would fail.
        builder.add(FACING, PART, OPEN, LOCK);
    }

    /**
     * Tests the block type only, so it holds for a cell whatever its PART, OPEN or LOCK values.
     */
    public static boolean isDoor(BlockState state) {
        return state.getBlock() instanceof AbstractHeavyDoorBlock;
    }

    /**
     * Column 0..2 across the door; for example part 5 is column 2, row 1.
     */
    public static int column(BlockState state) {
        return state.getValue(PART) % 3;
    }

    /**
     * Row 0..2 counted from the bottom, so parts 0, 1 and 2 form the bottom row.
     */
    public static int row(BlockState state) {
        return state.getValue(PART) / 3;
    }

    /** Position of part {@code part} for a door anchored at its master. */
    public static BlockPos partPos(BlockPos master, Direction facing, int part) {
        // The column offset is part % 3 - 1, so columns 0, 1 and 2 sit one step counter-clockwise
        // of, at, and one step clockwise of the master; part 8 lands one step clockwise and two
        // up.
        return master.relative(facing.getClockWise(), part % 3 - 1).above(part / 3);
    }

    public static BlockPos masterPos(BlockPos pos, BlockState state) {
        // Inverse of partPos: from part 5 (column 2, row 1) it moves 1 - 2 = -1 steps clockwise
        // and one down, reaching the master.
        return pos.relative(state.getValue(FACING).getClockWise(), 1 - column(state))
                  .below(row(state));
    }

    public static BlockState partState(int part, Direction facing, boolean open, int lock) {
        // Only the master cell uses HEAVY_DOOR; the other eight use HEAVY_DOOR_PART with the same
        // facing, open and lock values.
        Block block = part == MASTER ? ModBlocks.HEAVY_DOOR.get() : ModBlocks.HEAVY_DOOR_PART.get();
        return block.defaultBlockState()
                .setValue(FACING, facing)
                .setValue(PART, part)
                .setValue(OPEN, open)
                .setValue(LOCK, lock);
    }

    /** Places the eight non-master cells around the master. */
    public static void placeParts(LevelAccessor level, BlockPos master, BlockState masterState, int flags) {
        // Each part copies facing, OPEN and LOCK from masterState; the master index is skipped, so
        // the caller sets that cell itself.
        Direction facing = masterState.getValue(FACING);
        for (int i = 0; i < 9; i++) {
            if (i != MASTER) {
                level.setBlock(partPos(master, facing, i),
                        partState(i, facing, masterState.getValue(OPEN),
                                masterState.getValue(LOCK)), flags);
            }
        }
    }

    /** Sets the open flag on every cell of the door. */
    public static void setPartsOpen(Level level, BlockPos master, boolean open) {
        BlockState masterState = level.getBlockState(master);
        // Returns without effect when the master cell is gone or replaced, because its FACING is
        // needed to locate the others.
        if (!isDoor(masterState)) {
            return;
        }
        Direction facing = masterState.getValue(FACING);
        for (int i = 0; i < 9; i++) {
            BlockPos pos = partPos(master, facing, i);
            BlockState state = level.getBlockState(pos);
            // Missing cells are skipped and cells already in the wanted state are left alone, so
            // no redundant updates are sent.
            if (isDoor(state) && state.getValue(OPEN) != open) {
                // These flags send the change to clients without notifying neighbours, and
                // UPDATE_KNOWN_SHAPE skips shape updates, so one cell changing runs neither
                // updateShape nor neighborChanged on the others.
                level.setBlock(pos, state.setValue(OPEN, open),
                        Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
    }

    /** Propagates a door-lock change across the whole assembly. */
    public static void setLock(Level level, BlockPos master, int requiredLevel) {
        BlockState masterState = level.getBlockState(master);
        if (!isDoor(masterState)) {
            return;
        }
        Direction facing = masterState.getValue(FACING);
        for (int i = 0; i < 9; i++) {
            BlockPos pos = partPos(master, facing, i);
            BlockState state = level.getBlockState(pos);
            // Unlike setPartsOpen, every door cell is rewritten even when its lock already
            // matches; requiredLevel must lie in 0..5 or setValue throws.
            if (isDoor(state)) {
                level.setBlock(pos, state.setValue(LOCK, requiredLevel),
                        Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
    }

    /**
     * A cell turns to air when its in-grid neighbour in the updated
     * direction is no longer the matching part, so breaking any part
     * cascades through the whole door.
     */
    @Override
    public BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                      BlockPos pos, Direction direction, BlockPos neighborPos,
                                      BlockState neighborState, RandomSource random) {
        Direction facing = state.getValue(FACING);
        Direction side = facing.getClockWise();
        // A step toward the clockwise side raises the column, matching partPos; updates arriving
        // from the facing direction or its opposite give 0.
        int colStep = direction == side ? 1 : direction == side.getOpposite() ? -1 : 0;
        int rowStep = direction == Direction.UP ? 1 : direction == Direction.DOWN ? -1 : 0;
        // Updates from in front of or behind the panel never break the door.
        if (colStep == 0 && rowStep == 0) {
            return state;
        }

        int column = column(state) + colStep;
        int row = row(state) + rowStep;
        // For example part 2 (column 2) updated from its clockwise side would look for column 3,
        // which lies outside the grid.
        if (column < 0 || column > 2 || row < 0 || row > 2) {
            return state; // neighbour lies outside the door
        }

        // The neighbour must be a door cell with the same facing and exactly the expected PART;
        // part 4 updated from below expects part 1, the master.
        boolean intact = isDoor(neighborState) && neighborState.getValue(FACING) == facing
                && neighborState.getValue(PART) == column + row * 3;
        return intact ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // True for north or south facing, where the panel spans the X axis.
        boolean thin = state.getValue(FACING).getAxis() == Direction.Axis.Z;
        if (!state.getValue(OPEN)) {
            return thin ? PANEL_Z : PANEL_X;
        }
        // Open: only the floor and head lips around the opening remain.
        return switch (row(state)) {
            // The head lip is 3 pixels deep (13 to 16) and the floor lip 2 pixels (0 to 2), both 6
            // pixels thick; the middle row has no outline.
            case 2 -> thin ? Block.box(0, 13, 5, 16, 16, 11) : Block.box(5, 13, 0, 11, 16, 16);
            case 0 -> thin ? Block.box(0, 0, 5, 16, 2, 11) : Block.box(5, 0, 0, 11, 2, 16);
            default -> Shapes.empty();
        };
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        boolean thin = state.getValue(FACING).getAxis() == Direction.Axis.Z;
        if (!state.getValue(OPEN)) {
            return thin ? PANEL_Z : PANEL_X;
        }
        // Open collision keeps only the head lip, so the floor lip has an outline but no collision
        // and entities cross the bottom row unblocked.
        return row(state) == 2 ? (thin ? Block.box(0, 13, 5, 16, 16, 11) : Block.box(5, 13, 0, 11, 16, 16))
                               : Shapes.empty();
    }

    @Override
    public boolean isPathfindable(BlockState state, PathComputationType type) {
        // Only land pathing treats the door as passable, and only while open; every other path
        // type gets false.
        return type == PathComputationType.LAND && state.getValue(OPEN);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // Cells draw no block model.
        return RenderShape.INVISIBLE;
    }

    @Override
    public boolean propagatesSkylightDown(BlockState state) {
        // Skylight passes through every cell, open or closed.
        return true;
    }

    @Nullable
    public static HeavyDoorBlockEntity entityOf(Level level, BlockPos pos, BlockState state) {
        // Works from any cell by resolving the master first; null when the master position holds
        // no HeavyDoorBlockEntity, for example after the master is broken.
        BlockPos master = masterPos(pos, state);
        return level.getBlockEntity(master) instanceof HeavyDoorBlockEntity door ? door : null;
    }

    // ---------------- Interaction ----------------

    /** Keycards operate the door; in creative, sneak-use sets the door's lock to the card's clearance. */
    public ItemInteractionResult scp_useItemOn(ItemStack stack, BlockState state, Level level,
                                                     BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Any non-keycard item falls through to the default block interaction.
        if (!(stack.getItem() instanceof KeycardItem card)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // State changes run only on the server; the client just reports success.
        if (!level.isClientSide()) {
            // The creative sneak path only relocks the door. It neither toggles it nor calls
            // Scp005Item.wear. The O5 card's clearance 6 locks to the top level, 5.
            if (player.isCreative() && player.isShiftKeyDown()) {
                setLock(level, masterPos(pos, state), Math.min(5, card.clearance()));
                Compat.message(player, Component.translatable("message.telnevio.door_lock_set",
                        Math.min(5, card.clearance())).withStyle(ChatFormatting.YELLOW), true);
            } else {
                // wear is called after operate whether or not access was granted.
                operate(level, pos, state, player, card.clearance());
                Scp005Item.wear(stack, player, hand);
            }
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    /** Bare-hand use checks the clearance the player is carrying. */
    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide()) {
            // Bare hands use the level from TacticalVest.cardLevel in place of a held card.
            operate(level, pos, state, player, TacticalVest.cardLevel(player));
        }
        return Compat.success(level.isClientSide());
    }

    /** Card interaction: denied unless the card level meets the door lock. */
    public static void operate(Level level, BlockPos pos, BlockState state, Player player, int cardLevel) {
        // Any of the nine cells can be clicked, since entityOf resolves the master's block entity.
        HeavyDoorBlockEntity door = entityOf(level, pos, state);
        // Clicks are ignored while the door is moving, and a sealed door answers to no card.
        if (door == null || door.isMoving() || Facility.isHacked(level, door.getBlockPos())) {
            return;
        }
        int requiredLevel = requiredLevel(level, pos, state);
        // Lock 0 lets anyone through and creative players skip the check; with lock 3, a survival
        // player with card 2 gets the deny sound and a message naming level 3, while card 3 or
        // higher passes.
        if (requiredLevel > 0 && cardLevel < requiredLevel && !player.isCreative()) {
            level.playSound(null, pos, ModSounds.KEYCARD_DENY.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
            Compat.message(player, Component.translatable("message.telnevio.access_denied", requiredLevel)
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // The accept sound plays only for locked doors, including when a creative player bypasses
        // the check.
        if (requiredLevel > 0) {
            level.playSound(null, pos, ModSounds.KEYCARD_ACCEPT.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
        }
        // Flips the target state rather than the current one; the second argument is false here
        // while forceOpen passes true.
        door.setOpen(!door.isOpenTarget(), false);
    }

    /** The card level this door asks for: its stored lock. */
    public static int requiredLevel(Level level, BlockPos pos, BlockState state) {
        // Reads LOCK from the clicked cell; level and pos are unused, and setLock writes the same
        // LOCK to every cell it finds.
        return state.getValue(LOCK);
    }

    /** Toggles the door regardless of its lock, unless it is sealed. */
    public static boolean toggle(Level level, BlockPos pos, BlockState state) {
        // Same guards as operate, but with no lock check or sounds; returns false when nothing was
        // toggled.
        HeavyDoorBlockEntity door = entityOf(level, pos, state);
        if (door == null || door.isMoving() || Facility.isHacked(level, door.getBlockPos())) {
            return false;
        }
        door.setOpen(!door.isOpenTarget(), false);
        return true;
    }

    public static boolean forceOpen(Level level, BlockPos pos, BlockState state) {
        HeavyDoorBlockEntity door = entityOf(level, pos, state);
        // No moving or sealed check here; returns false without a block entity or when the door is
        // already set to open, otherwise whatever setOpen reports.
        if (door == null || door.isOpenTarget()) {
            return false;
        }
        return door.setOpen(true, true);
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   @Nullable Orientation orientation, boolean movedByPiston) {
        // Runs only on the server, and notifications whose source block is a door cell are
        // ignored, so cells changing each other do not trigger a redstone check.
        if (level instanceof ServerLevel && !isDoor(neighborBlock.defaultBlockState())) {
            BlockPos master = masterPos(pos, state);
            if (level.getBlockEntity(master) instanceof HeavyDoorBlockEntity door) {
                // Passes the combined powered state of all nine positions, not just this cell's,
                // to the master's block entity.
                door.onRedstone(isPowered(level, master, state.getValue(FACING)));
            }
        }
    }

    /** Any signal that reaches one cell reaches the whole panel. */
    private static boolean isPowered(Level level, BlockPos master, Direction facing) {
        for (int i = 0; i < 9; i++) {
            // Checks every grid position, including ones whose cell is gone, and returns on the
            // first powered one.
            if (level.hasNeighborSignal(partPos(master, facing, i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Delegates to scp_useItemOn and returns the InteractionResult carried by its result().
        return scp_useItemOn(stack, state, level, pos, player, hand, hit).result();
    }

}

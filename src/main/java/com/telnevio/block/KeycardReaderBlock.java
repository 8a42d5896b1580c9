package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
import com.telnevio.compat.ItemInteractionResult;
import com.telnevio.item.ClearanceProgrammerItem;
import com.telnevio.item.KeycardItem;
import com.telnevio.item.Scp005Item;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.TacticalVest;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Wall-mounted keycard reader. It holds a clearance level (1-5); a swipe with
 * a card of at least that level is granted, briefly emits a redstone signal
 * and toggles the heavy doors around the reader. A lower card is denied.
 */
public class KeycardReaderBlock extends HorizontalDirectionalBlock {
    @SuppressWarnings("deprecation")
    public static final MapCodec<KeycardReaderBlock> CODEC = simpleCodec(KeycardReaderBlock::new);

    /**
     * The range 1-5 is fixed by the property; setLevel clamps into it before writing.
     */
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 1, 5);

    public static final EnumProperty<Status> STATUS = EnumProperty.create("status", Status.class);

    /**
     * Set while access is granted; the reader then emits a redstone signal.
     * Cleared on the scheduled tick that returns the reader to IDLE.
     */
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    /** Doors within this radius of the reader are toggled by a swipe. */
    public static final int DOOR_RADIUS = 4;

    /**
     * These names are what block states store and models match on, so renaming one breaks states
     * already saved.
     */
    public enum Status implements StringRepresentable {
        IDLE("idle"), GRANTED("granted"), DENIED("denied");
        private final String name;

        Status(String name) { this.name = name; }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /**
     * Each shape is a 6x10 pixel plate, 2 deep, pressed against the wall side: a reader facing
     * NORTH hangs on the block to its south, hence z 14-16. Only horizontal facings occur, so the
     * lookup always finds a shape.
     */
    private static final Map<Direction, VoxelShape> SHAPES = Map.of(
            Direction.NORTH, Block.box(5, 3, 14, 11, 13, 16),
            Direction.SOUTH, Block.box(5, 3, 0, 11, 13, 2),
            Direction.WEST, Block.box(14, 3, 5, 16, 13, 11),
            Direction.EAST, Block.box(0, 3, 5, 2, 13, 11));

    public KeycardReaderBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(LEVEL, 1)
                .setValue(STATUS, Status.IDLE)
                .setValue(POWERED, false));
    }

    @Override
    protected MapCodec<KeycardReaderBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LEVEL, STATUS, POWERED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Readers hang only on walls: a horizontal clicked face is used as is,
        // otherwise the reader turns to face the placer.
        Direction face = context.getClickedFace();
        if (face.getAxis().isVertical()) face = context.getHorizontalDirection().getOpposite();
        BlockState state = defaultBlockState().setValue(FACING, face);
        // A reader with no sturdy wall behind it is refused by returning null.
        return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        BlockPos wall = pos.relative(facing.getOpposite());
        // The wall is the block opposite the facing; its face toward the reader must be sturdy.
        return level.getBlockState(wall).isFaceSturdy(level, wall, facing);
    }

    @Override
    public BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
            BlockPos pos, Direction direction, BlockPos neighbourPos, BlockState neighbour, RandomSource random) {
        // Only a change on the wall side can drop the reader, turning it into the default state of
        // Blocks.AIR; other sides go to the default handling.
        return direction == state.getValue(FACING).getOpposite() && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbour, random);
    }

    public ItemInteractionResult scp_useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (stack.getItem() instanceof ClearanceProgrammerItem) {
            // The programmer works whatever the reader's status, even while a result is showing.
            if (!level.isClientSide()) ClearanceProgrammerItem.program(level, pos, player);
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }

        if (stack.getItem() instanceof KeycardItem card) {
            if (level.isClientSide()) return ItemInteractionResult.SUCCESS;

            // Creative + sneak sets the reader's level to the card's clearance.
            if (player.isCreative() && player.isShiftKeyDown()) {
                // The card's clearance may lie outside 1-5; setLevel clamps it (7 becomes 5),
                // while the message shows the raw value.
                setLevel(level, pos, card.clearance());
                Compat.message(player, Component.translatable("message.telnevio.reader_level_set",
                        card.clearance()).withStyle(ChatFormatting.YELLOW), true);
                return ItemInteractionResult.SUCCESS;
            }

            // While a result is showing, further swipes are swallowed until the scheduled tick
            // puts the reader back to IDLE, and the card is not worn.
            if (state.getValue(STATUS) != Status.IDLE) return ItemInteractionResult.CONSUME;

            swipe(state, (ServerLevel) level, pos, player, card.clearance());
            // Wear applies only after a real swipe, granted or denied, never on the creative
            // shortcut or a busy reader.
            Scp005Item.wear(stack, player, hand);
            return ItemInteractionResult.SUCCESS;
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /**
     * Empty-handed use swipes the card level a tactical vest provides, if any;
     * otherwise the player is told which level the reader requires.
     */
    @SuppressWarnings("deprecation")
    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // A vest level of 0 or below counts as no card.
        int vestCard = TacticalVest.cardLevel(player);
        if (vestCard > 0) {
            // A busy reader ignores the vest swipe, yet the use still reports success.
            if (!level.isClientSide() && state.getValue(STATUS) == Status.IDLE) {
                swipe(state, (ServerLevel) level, pos, player, vestCard);
            }
            return Compat.success(level.isClientSide());
        }
        if (!level.isClientSide()) {
            Compat.message(player, Component.translatable("message.telnevio.insert_card", state.getValue(LEVEL))
                    .withStyle(ChatFormatting.GRAY), true);
        }
        return Compat.success(level.isClientSide());
    }

    /** Runs the card through this reader: deny shows red, grant toggles nearby doors. */
    @SuppressWarnings("deprecation")
    public void swipe(BlockState state, ServerLevel level, BlockPos pos, Player player, int cardLevel) {
        int required = state.getValue(LEVEL);
        // Equal levels pass: a level-3 card opens a level-3 reader.
        if (cardLevel < required) {
            level.setBlock(pos, state.setValue(STATUS, Status.DENIED), 3);
            level.playSound(null, pos, ModSounds.KEYCARD_DENY.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
            Compat.message(player, Component.translatable("message.telnevio.access_denied", required)
                    .withStyle(ChatFormatting.RED), true);
            // A denial also resets after 20 ticks; the reader is never powered in this case.
            level.scheduleTick(pos, this, 20);
            return;
        }
        // Power the reader and notify the neighbours so redstone reacts.
        level.setBlock(pos, state.setValue(STATUS, Status.GRANTED)
                .setValue(POWERED, true), 3);
        level.playSound(null, pos, ModSounds.KEYCARD_ACCEPT.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        // state is the pre-swipe state, but only its facing is read, and the swipe does not change
        // it.
        updateNeighbours(state, level, pos);
        // Toggle the doors in range; the scheduled tick resets the reader to IDLE.
        toggleNearbyDoors(level, pos);
        level.scheduleTick(pos, this, 20);
    }

    // ------------------------------------------------------------------
    // Zone and level helpers
    // ------------------------------------------------------------------

    /**
     * The highest level of any reader around a door's master block, or -1
     * when there is none in reach.
     */
    public static int connectedLevel(Level level, BlockPos master) {
        // -1 lets callers tell "no reader" apart from any real level, which is at least 1.
        int best = -1;
        // The box spans y -2..+3 around the master, the mirror of the -3..+2 box readers scan
        // around themselves, so any reader that reaches a door is counted here. That is 9x6x9 =
        // 486 positions per call.
        for (BlockPos p : BlockPos.betweenClosed(
                master.offset(-DOOR_RADIUS, -2, -DOOR_RADIUS),
                master.offset(DOOR_RADIUS, 3, DOOR_RADIUS))) {
            BlockState s = level.getBlockState(p);
            if (s.getBlock() instanceof KeycardReaderBlock) {
                best = Math.max(best, s.getValue(LEVEL));
            }
        }
        return best;
    }

    /** Sets this reader's level (clamped to 1-5) and re-locks the heavy doors around it. */
    public static void setLevel(Level level, BlockPos pos, int newLevel) {
        // Clamp before writing, since LEVEL accepts only 1-5: 0 becomes 1 and 9 becomes 5.
        newLevel = Math.max(1, Math.min(5, newLevel));
        BlockState state = level.getBlockState(pos);
        // Does nothing if the block at pos is no longer a reader.
        if (state.getBlock() instanceof KeycardReaderBlock) {
            level.setBlock(pos, state.setValue(LEVEL, newLevel), 3);
            // Runs after the write, so connectedLevel already sees this reader's new level.
            syncDoors(level, pos, newLevel);
        }
    }

    /**
     * Re-locks the heavy doors around a reader. A door answers to its
     * strongest panel, so when several readers cover one door it settles on
     * the highest of their levels — never below {@code newLevel}.
     */
    public static void syncDoors(Level level, BlockPos pos, int newLevel) {
        for (BlockPos p : BlockPos.betweenClosed(
                pos.offset(-DOOR_RADIUS, -3, -DOOR_RADIUS),
                pos.offset(DOOR_RADIUS, 2, DOOR_RADIUS))) {
            BlockState s = level.getBlockState(p);
            // Only masters are acted on, so each door is handled once however many of its
            // positions lie in range.
            if (s.getBlock() instanceof HeavyDoorBlock
                    && s.getValue(HeavyDoorBlock.PART) == AbstractHeavyDoorBlock.MASTER) {
                BlockPos master = p.immutable();
                // The max with newLevel also covers a result of -1. Lowering this reader from 5 to
                // 2 while another reader at 4 covers the door leaves the door at 4.
                HeavyDoorBlock.setLock(level, master, Math.max(newLevel, connectedLevel(level, master)));
            }
        }
    }

    /** Toggles every heavy door within the swipe radius; returns how many moved. */
    public static int toggleNearbyDoors(Level level, BlockPos pos) {
        int toggled = 0;
        for (BlockPos p : BlockPos.betweenClosed(
                pos.offset(-DOOR_RADIUS, -3, -DOOR_RADIUS),
                pos.offset(DOOR_RADIUS, 2, DOOR_RADIUS))) {
            BlockState s = level.getBlockState(p);
            if (s.getBlock() instanceof HeavyDoorBlock
                    && s.getValue(HeavyDoorBlock.PART) == AbstractHeavyDoorBlock.MASTER
                    && HeavyDoorBlock.toggle(level, p.immutable(), s)) toggled++;
        }
        return toggled;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Skips the write when the reader is already idle and unpowered, avoiding a needless
        // update.
        if (state.getValue(STATUS) != Status.IDLE || state.getValue(POWERED)) {
            level.setBlock(pos, state.setValue(STATUS, Status.IDLE).setValue(POWERED, false),
                    3);
            // Passing the old powered state is fine because only its facing is read.
            updateNeighbours(state, level, pos);
        }
    }

    /** Notifies the neighbours of the reader and of the wall it hangs on. */
    private void updateNeighbours(BlockState state, Level level, BlockPos pos) {
        level.updateNeighborsAt(pos, this);
        level.updateNeighborsAt(pos.relative(state.getValue(FACING).getOpposite()), this);
    }

    @Override
    public boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    public int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return state.getValue(POWERED) ? 15 : 0;
    }

    @Override
    public int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Direct signal only in the facing direction.
        return state.getValue(POWERED) && state.getValue(FACING) == direction ? 15 : 0;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Stays silent when pushed by a piston. A status change keeps this block, so it never
        // gets here.
        if (movedByPiston) return;
        if (state.getValue(POWERED)) {
            updateNeighbours(state, level, pos);  // notify neighbours of signal loss
        }
        super.affectNeighborsAfterRemoval(state, level, pos, false);
    }

    /**
     * Hands the item use to the item handler above; an empty hand goes on to useWithoutItem.
     */
    @Override
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                       Player player, InteractionHand hand, BlockHitResult hit) {
        return scp_useItemOn(stack, state, level, pos, player, hand, hit).result();
    }
}

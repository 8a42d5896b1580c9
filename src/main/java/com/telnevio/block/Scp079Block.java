package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
import com.telnevio.entity.ScpEntity;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.BreachManager;
import com.telnevio.system.Facility;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/** SCP-079: an old computer. Click it to wake it; while it is awake, or
 *  while a breach is active, it sometimes traps the nearest prey or loops
 *  the cameras. */
public class Scp079Block extends HorizontalDirectionalBlock {

    public static final MapCodec<Scp079Block> CODEC = simpleCodec(Scp079Block::new);
    public static final BooleanProperty AWAKE = BooleanProperty.create("awake");
    public static final int REACH = 64;
    public static final int LINES = 6;

    public Scp079Block(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state faces NORTH and is not AWAKE. Placement keeps the AWAKE default, so a
        // new block always starts asleep.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH).setValue(AWAKE, false));
    }

    @Override
    protected MapCodec<Scp079Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Every property given to setValue on this block, AWAKE included, has to be registered
        // here.
        builder.add(FACING, AWAKE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Starts from the constructor's default state, so only the facing changes and AWAKE stays
        // false.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /** Click to wake it up: it speaks and says one of LINES random lines. */
    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                            Player player, BlockHitResult hit) {
        // The state change, sound and message happen on the server only. Both sides still return
        // through Compat.success.
        if (!level.isClientSide()) {
            level.setBlock(pos, state.setValue(AWAKE, true), 3);
            level.playSound(null, pos, ModSounds.SCP079_VOICE.get(), SoundSource.BLOCKS, 1f, 1f);
            // The suffix runs from 0 to LINES - 1, so keys talk_0 through talk_5 are used.
            Facility.Scp079Voice.message(player, "message.telnevio.scp079.talk_"
                    + level.getRandom().nextInt(LINES));
        }
        return Compat.success(level.isClientSide());
    }

    @Override
    public boolean isRandomlyTicking(BlockState state) {
        // True for every state; AWAKE and the breach check inside randomTick decide whether
        // anything happens.
        return true;
    }

    /** While awake or during a breach, each random tick meddles with the
     *  nearest prey within REACH. */
    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!state.getValue(AWAKE) && !BreachManager.isBreachActive(level)) return;
        // Searches from the block's centre out to REACH (64) blocks and keeps only players that
        // ScpEntity.isPrey accepts.
        Player victim = level.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 0.5,
                pos.getZ() + 0.5, REACH, e -> e instanceof Player p && ScpEntity.isPrey(p));
        // When no player matches, nothing happens. trick is 0 or 1, so trapping and looping the
        // cameras are equally likely.
        if (victim instanceof ServerPlayer sp) act(level, pos, sp, random.nextInt(2));
    }

    /** The meddling itself: trick 0 traps the victim, any other loops the cameras. */
    public static void act(ServerLevel level, BlockPos pos, ServerPlayer victim, int trick) {
        // Pitch 0.9 against 1.0 for the wake-up voice.
        level.playSound(null, pos, ModSounds.SCP079_VOICE.get(), SoundSource.BLOCKS, 1f, 0.9f);
        if (trick == 0) Facility.trap(level, victim);
        else {
            Facility.loopCameras(level);
            Facility.Scp079Voice.message(victim, "message.telnevio.scp079.loop");
        }
    }
}

package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
import com.telnevio.compat.ItemInteractionResult;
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
import net.minecraft.world.InteractionHand;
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

    public static final MapCodec<Scp079Block> CODEC = m_306223_(Scp079Block::new);
    public static final BooleanProperty AWAKE = BooleanProperty.m_61465_("awake");
    public static final int REACH = 64;
    public static final int LINES = 6;

    public Scp079Block(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state faces NORTH and is not AWAKE. Placement keeps the AWAKE default, so a
        // new block always starts asleep.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(f_54117_, Direction.NORTH).m_61124_(AWAKE, false));
    }

    @Override
    protected MapCodec<Scp079Block> m_304657_() {
        return CODEC;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Every property given to m_61124_ on this block, AWAKE included, has to be registered
        // here.
        builder.m_61104_(f_54117_, AWAKE);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Starts from the constructor's default state, so only the facing changes and AWAKE stays
        // false.
        return m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    /** Click to wake it up: it speaks and says one of LINES random lines. */
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                            Player player, BlockHitResult hit) {
        // The state change, sound and message happen on the server only. Both sides still return
        // through Compat.success.
        if (!level.m_5776_()) {
            level.m_7731_(pos, state.m_61124_(AWAKE, true), 3);
            level.m_5594_(null, pos, ModSounds.SCP079_VOICE.get(), SoundSource.BLOCKS, 1f, 1f);
            // The suffix runs from 0 to LINES - 1, so keys talk_0 through talk_5 are used.
            Facility.Compat079.message(player, "message.telnevio.scp079.talk_"
                    + level.m_213780_().m_188503_(LINES));
        }
        return Compat.success(level.m_5776_());
    }

    @Override
    public boolean m_6724_(BlockState state) {
        // True for every state; AWAKE and the breach check inside m_213898_ decide whether
        // anything happens.
        return true;
    }

    /** While awake or during a breach, each random tick meddles with the
     *  nearest prey within REACH. */
    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!state.m_61143_(AWAKE) && !BreachManager.isBreachActive(level)) return;
        // Searches from the block's centre out to REACH (64) blocks and keeps only players that
        // ScpEntity.isPrey accepts.
        Player victim = level.m_5788_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                pos.m_123343_() + 0.5, REACH, e -> e instanceof Player p && ScpEntity.isPrey(p));
        // When no player matches, nothing happens. trick is 0 or 1, so trapping and looping the
        // cameras are equally likely.
        if (victim instanceof ServerPlayer sp) act(level, pos, sp, random.m_188503_(2));
    }

    /** The meddling itself: trick 0 traps the victim, any other loops the cameras. */
    public static void act(ServerLevel level, BlockPos pos, ServerPlayer victim, int trick) {
        // Pitch 0.9 against 1.0 for the wake-up voice.
        level.m_5594_(null, pos, ModSounds.SCP079_VOICE.get(), SoundSource.BLOCKS, 1f, 0.9f);
        if (trick == 0) Facility.trap(level, victim);
        else {
            Facility.loopCameras(level);
            Facility.Compat079.message(victim, "message.telnevio.scp079.loop");
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Only the empty-hand handler is supplied; the item handler is null.
        return ItemInteractionResult.legacyUse(null, this::useWithoutItem, state, level, pos, player, hand, hit);
    }
}

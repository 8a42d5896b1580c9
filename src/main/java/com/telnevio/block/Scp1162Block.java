package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.compat.ItemInteractionResult;
import com.telnevio.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/** SCP-1162: right-click it with any item to trade one of that item for
 *  something random — usually junk, sometimes a keycard or supplies,
 *  rarely an SCP item. */
public class Scp1162Block extends HorizontalDirectionalBlock {

    public static final MapCodec<Scp1162Block> CODEC = m_306223_(Scp1162Block::new);

    public Scp1162Block(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected MapCodec<Scp1162Block> m_304657_() {
        return CODEC;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    public ItemInteractionResult scp_useItemOn(ItemStack stack, BlockState state, Level level,
                                               BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand has nothing to trade and falls through to the default block interaction.
        if (stack.m_41619_()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client only reports success. Rolling, consuming and handing out happen once, on the
        // server.
        if (!(level instanceof ServerLevel)) {
            return ItemInteractionResult.sidedSuccess(level.m_5776_());
        }
        // Rolled from the player's random source; the result never depends on which item was
        // offered.
        ItemStack out = trade(player.m_217043_());
        // When m_7500_ is true the offered item is kept.
        if (!player.m_7500_()) stack.m_41774_(1);
        // If m_36054_ reports false, the result goes to m_36176_ instead.
        if (!player.m_150109_().m_36054_(out)) player.m_36176_(out, false);
        level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.BLOCKS, 0.8f, 0.6f);
        player.m_5661_(Component.m_237110_("message.telnevio.scp1162",
                        out.m_41786_())
                .m_130940_(ChatFormatting.GRAY), true);
        return ItemInteractionResult.sidedSuccess(level.m_5776_());
    }

    /** What SCP-1162 hands out: 6% an SCP item, 14% a keycard, 15% a
     *  battery or sanity pills, otherwise junk. */
    public static ItemStack trade(RandomSource random) {
        // roll is 0-99: 0-5 gives an SCP item (6%), 6-19 a keycard (14%), 20-34 supplies (15%) and
        // 35-99 junk (65%).
        int roll = random.m_188503_(100);
        if (roll < 6) {     // SCP item, rare
            var scps = new Item[]{
                    ModItems.SCP500.get(), ModItems.SCP207.get(), ModItems.SCP018.get(),
                    ModItems.SCP1025.get(), ModItems.SCP005.get()};
            // Each of the five SCP items comes out in 1.2% of trades.
            return new ItemStack(scps[random.m_188503_(scps.length)]);
        }
        // One roll in four picks a level from 1-4, otherwise from 1-2. Levels 1 and 2 each take
        // 7/16 of keycard trades, and levels 3 and 4 each take 1/16.
        if (roll < 20) return new ItemStack(ModItems.keycard(1 + random.m_188503_(
                random.m_188503_(4) == 0 ? 4 : 2)));
        if (roll < 35) return new ItemStack(random.m_188499_()
                ? ModItems.BATTERY.get() : ModItems.SANITY_PILLS.get());
        // everything else is random garbage
        var junk = new Item[]{
                Items.f_42516_, Items.f_42406_, Items.f_42749_, Items.f_42451_,
                Items.f_42401_, Items.f_42500_, Items.f_42590_, Items.f_42517_, Items.f_42413_,
                Items.f_42587_, Items.f_42410_, Items.f_42000_, Items.f_42484_,
                Items.f_42454_};
        // Each of the 14 entries gets about 4.6% of all trades.
        var item = junk[random.m_188503_(junk.length)];
        // Only Items.f_42000_ and Items.f_42516_ come in stacks of 1-4; every other entry is a
        // single item.
        return new ItemStack(item, item != Items.f_42000_ && item != Items.f_42516_
                ? 1 : 1 + random.m_188503_(4));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.legacyUse(this::scp_useItemOn, null, state, level, pos, player, hand, hit);
    }
}

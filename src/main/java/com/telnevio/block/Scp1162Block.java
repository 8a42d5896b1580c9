package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
import com.telnevio.compat.ItemInteractionResult;
import com.telnevio.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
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

    public static final MapCodec<Scp1162Block> CODEC = simpleCodec(Scp1162Block::new);

    public Scp1162Block(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<Scp1162Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    public ItemInteractionResult scp_useItemOn(ItemStack stack, BlockState state, Level level,
                                               BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand has nothing to trade and falls through to the default block interaction.
        if (stack.isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client only reports success. Rolling, consuming and handing out happen once, on the
        // server.
        if (!(level instanceof ServerLevel)) {
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        // Rolled from the player's random source; the result never depends on which item was
        // offered.
        ItemStack out = trade(player.getRandom());
        // Named before the add, which empties the stack it takes.
        Component received = out.getHoverName();
        // When isCreative is true the offered item is kept.
        if (!player.isCreative()) stack.shrink(1);
        // If add reports false, the result goes to drop instead.
        if (!player.getInventory().add(out)) player.drop(out, false, Prediction.SERVER_ONLY);
        level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.8f, 0.6f);
        Compat.message(player, Component.translatable("message.telnevio.scp1162",
                        received)
                .withStyle(ChatFormatting.GRAY), true);
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    /** What SCP-1162 hands out: 6% an SCP item, 14% a keycard, 15% a
     *  battery or sanity pills, otherwise junk. */
    public static ItemStack trade(RandomSource random) {
        // roll is 0-99: 0-5 gives an SCP item (6%), 6-19 a keycard (14%), 20-34 supplies (15%) and
        // 35-99 junk (65%).
        int roll = random.nextInt(100);
        if (roll < 6) {     // SCP item, rare
            var scps = new Item[]{
                    ModItems.SCP500.get(), ModItems.SCP207.get(), ModItems.SCP018.get(),
                    ModItems.SCP1025.get(), ModItems.SCP005.get()};
            // Each of the five SCP items comes out in 1.2% of trades.
            return new ItemStack(scps[random.nextInt(scps.length)]);
        }
        // One roll in four picks a level from 1-4, otherwise from 1-2. Levels 1 and 2 each take
        // 7/16 of keycard trades, and levels 3 and 4 each take 1/16.
        if (roll < 20) return new ItemStack(ModItems.keycard(1 + random.nextInt(
                random.nextInt(4) == 0 ? 4 : 2)));
        if (roll < 35) return new ItemStack(random.nextBoolean()
                ? ModItems.BATTERY.get() : ModItems.SANITY_PILLS.get());
        // everything else is random garbage
        var junk = new Item[]{
                Items.PAPER, Items.BREAD, Items.IRON_NUGGET, Items.REDSTONE,
                Items.STRING, Items.BONE, Items.GLASS_BOTTLE, Items.BOOK, Items.COAL,
                Items.GOLD_NUGGET, Items.APPLE, Items.TORCH, Items.FLINT,
                Items.LEATHER};
        // Each of the 14 entries gets about 4.6% of all trades.
        var item = junk[random.nextInt(junk.length)];
        // Only Items.TORCH and Items.PAPER come in stacks of 1-4; every other entry is a
        // single item.
        return new ItemStack(item, item != Items.TORCH && item != Items.PAPER
                ? 1 : 1 + random.nextInt(4));
    }

    @Override
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                       Player player, InteractionHand hand, BlockHitResult hit) {
        return scp_useItemOn(stack, state, level, pos, player, hand, hit).result();
    }
}

/*
 * Turns an item held against the machine into another item chosen by the block's SETTING value,
 * and otherwise changes the setting or applies effects to the player. useItemOn unwraps
 * scp_useItemOn, which on the server swaps one item of the held stack for the result of refine. An
 * empty-hand use either steps SETTING through 0 to 4 or, when sneaking, passes the current setting
 * to refinePlayer. refine walks the lists built by chains, where a position in a list is a tier
 * and the setting decides how far to move.
 */
package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
import com.telnevio.compat.ItemInteractionResult;
import com.telnevio.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * SCP-914, the Refinement Machine. Use an item on it to refine it according
 * to the setting (Rough, Coarse, 1:1, Fine, Very Fine). Right-click with an
 * empty hand cycles the setting; shift right-click puts the machine on a
 * "refinement cycle" which uses the *player* as the feed.
 */
public class Scp914Block extends HorizontalDirectionalBlock {

    public static final MapCodec<Scp914Block> CODEC = MapCodec.unit(() -> null);
    /**
     * Stored in the block state, so each placed machine keeps its own setting; the range 0 to 4
     * matches the five constants below.
     */
    public static final IntegerProperty SETTING = IntegerProperty.create("setting", 0, 4);

    public static final int ROUGH = 0;
    public static final int COARSE = 1;
    public static final int ONE_TO_ONE = 2;
    public static final int FINE = 3;
    public static final int VERY_FINE = 4;

    public Scp914Block(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH).setValue(SETTING, ONE_TO_ONE));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, SETTING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces opposite to the placer's look direction, so the front points back at the player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    public ItemInteractionResult scp_useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                               Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand is not refined here; the pass result leaves the interaction to the default
        // block handling.
        if (stack.isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (level instanceof ServerLevel) {
            ItemStack result = refine(stack.getItem(), state.getValue(SETTING), player.getRandom());
            // The message reads a copy, since a successful add empties the stack it is given.
            ItemStack shown = result.copy();
            // The input shrinks by one even when refine returns nothing, so on the Very Fine
            // setting an item can be used up for no output.
            if (!player.isCreative()) stack.shrink(1);
            // Items that do not fit in the inventory are dropped at the player instead of being
            // lost.
            if (!result.isEmpty()) if (!player.getInventory().add(result)) player.drop(result, false, Prediction.SERVER_ONLY);
            level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 1.0F, 0.6F);
            Compat.message(player, shown.isEmpty()
                    ? Component.translatable("message.telnevio.scp914_nothing").withStyle(ChatFormatting.DARK_RED)
                    : Component.translatable("message.telnevio.scp914_out", shown.getHoverName()).withStyle(ChatFormatting.GOLD), true);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel) {
            int setting = state.getValue(SETTING);
            // Sneaking with an empty hand applies the setting to the player and leaves SETTING
            // unchanged.
            if (player.isShiftKeyDown()) {
                // feed the player to the machine (situational)
                refinePlayer(player, setting);
                level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                        SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 1.0F, 0.5F);
            } else {
                // Wraps around: from Very Fine (4) the next click gives Rough (0).
                setting = (setting + 1) % 5;
                // Flag 3 notifies neighbours and sends the new state to clients.
                level.setBlock(pos, state.setValue(SETTING, setting), 3);
                level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                        SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 1.0F, 0.6F + setting * 0.1F);
                Compat.message(player, Component.translatable("message.telnevio.scp914_setting",
                        Component.translatable("message.telnevio.scp914_setting_" + setting)).withStyle(ChatFormatting.YELLOW), true);
            }
        }
        return Compat.success(level.isClientSide());
    }

    /** Refinement chains, ordered from raw to fine. Items move along a chain by the setting. */
    static List<Item[]> chains() {
        // A fresh list is built on every call, so refine always sees the current keycard items.
        List<Item[]> chains = new ArrayList<>(List.of(
                new Item[]{Items.GRAVEL, Items.COBBLESTONE, Items.STONE, Items.STONE_BRICKS, Items.CHISELED_STONE_BRICKS},
                new Item[]{Items.STICK, Items.OAK_PLANKS, Items.OAK_LOG},
                new Item[]{Items.COAL, Items.IRON_INGOT, Items.GOLD_INGOT, Items.DIAMOND, Items.NETHERITE_SCRAP},
                new Item[]{Items.ROTTEN_FLESH, Items.LEATHER, Items.RABBIT_HIDE},
                new Item[]{Items.APPLE, Items.GOLDEN_APPLE, Items.ENCHANTED_GOLDEN_APPLE},
                new Item[]{Items.SAND, Items.GLASS, Items.GLASS_PANE},
                new Item[]{Items.BONE_MEAL, Items.BONE, Items.SKELETON_SKULL}));
        Item[] cards = new Item[6];
        // Keycard levels 0 to 4 fill the first five tiers and SCP005 is the top tier, so KEYCARDS
        // needs at least five entries.
        for (int lvl = 0; lvl < 5; lvl++) cards[lvl] = ModItems.KEYCARDS.get(lvl).get();
        cards[5] = ModItems.SCP005.get();
        chains.add(cards);
        return chains;
    }

    public static ItemStack refine(Item input, int setting, RandomSource random) {
        List<Item[]> chains = chains();
        // Only the first chain that holds the input is used; an item listed twice would always
        // follow its earlier chain.
        for (Item[] chain : chains) {
            for (int i = 0; i < chain.length; i++) {
                if (chain[i] != input) continue;
                int target = switch (setting) {
                    case ROUGH -> 0;
                    // Coarse steps down one tier, stopping at the bottom; Fine steps up one,
                    // stopping at the top.
                    case COARSE -> Math.max(0, i - 1);
                    case FINE -> Math.min(chain.length - 1, i + 1);
                    // Very Fine is not capped here; any jump past the end is handled below.
                    case VERY_FINE -> i + 2;
                    default -> -1;
                };
                if (target == -1) {
                    // 1:1: swap into a different chain at the same tier
                    Item[] other = chains.get(random.nextInt(chains.size()));
                    // The tier is clamped to the drawn chain's length: a diamond (tier 3) drawn
                    // into the stick chain of three items gives tier 2, an oak log.
                    return new ItemStack(other[Math.min(i, other.length - 1)]);
                }
                if (target >= chain.length) {
                    // Example: a diamond at tier 3 on Very Fine targets 5, past the chain's end of
                    // 5 items, so one time in three nothing comes out and otherwise netherite
                    // scrap.
                    return random.nextInt(3) == 0 ? ItemStack.EMPTY : new ItemStack(chain[chain.length - 1]);
                }
                return new ItemStack(chain[target]);
            }
        }
        // Items in no chain: Rough gives gravel, Very Fine gives nothing or a poisonous potato at
        // even odds, and every other setting returns the same item type.
        return switch (setting) {
            case ROUGH -> new ItemStack(Items.GRAVEL);
            case VERY_FINE -> random.nextBoolean() ? ItemStack.EMPTY : new ItemStack(Items.POISONOUS_POTATO);
            default -> new ItemStack(input);
        };
    }

    /** Refines a whole stack: an item that comes out as itself keeps its data and is mended. */
    public static ItemStack refineStack(ItemStack input, int setting, RandomSource random) {
        ItemStack result = refine(input.getItem(), setting, random);
        // A changed item is returned as refine built it, a single plain stack.
        if (result.getItem() != input.getItem()) return result;
        // When the item type is unchanged, a one-item copy keeps the input's data and its damage
        // is reset to 0, so a worn tool comes back repaired.
        ItemStack kept = input.copyWithCount(1);
        kept.setDamageValue(0);
        return kept;
    }

    // --- player-on-setting (situational interaction) ---

    public static void refinePlayer(Player player, int setting) {
        switch (setting) {
            case ROUGH -> {
                // 12 damage is six hearts.
                Compat.hurt(player, player.damageSources().magic(), 12.0F);
            }
            case COARSE -> {
                Compat.hurt(player, player.damageSources().magic(), 4.0F);
                player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 20 * 30, 1));
            }
            case ONE_TO_ONE -> {
                player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 20 * 10, 0));
            }
            case FINE -> {
                player.addEffect(new MobEffectInstance(MobEffects.SPEED, 20 * 60, 1));
                player.addEffect(new MobEffectInstance(MobEffects.HASTE, 20 * 60, 1));
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 20 * 10, 0));
            }
            // Reached only by Very Fine, since SETTING cannot exceed 4; Speed is amplifier 3,
            // which is Speed IV.
            default -> {
                player.addEffect(new MobEffectInstance(MobEffects.SPEED, 20 * 60, 3));
                player.addEffect(new MobEffectInstance(MobEffects.JUMP_BOOST, 20 * 60, 2));
                player.addEffect(new MobEffectInstance(MobEffects.GLOWING, 20 * 60, 0));
                player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 20 * 15, 0));
                player.addEffect(new MobEffectInstance(MobEffects.WITHER, 20 * 5, 0));
            }
        }
        // The key ends in the setting number; Fine and Very Fine are shown in aqua, the harmful
        // lower settings in dark red.
        Compat.message(player, Component.translatable("message.telnevio.scp914_self_" + setting)
                .withStyle(setting >= FINE ? ChatFormatting.AQUA : ChatFormatting.DARK_RED), true);
    }

    @Override
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                       Player player, InteractionHand hand, BlockHitResult hit) {
        // Delegates so that scp_useItemOn can return its own result type, which is converted here.
        return scp_useItemOn(stack, state, level, pos, player, hand, hit).result();
    }
}

/*
 * Gives each player at most two random candy buffs and punishes every further try. useWithoutItem
 * calls take only on the server and plays a pickup sound there. take reads the player's count
 * through taken, then either applies the penalty or adds the next count tag and one of five buffs.
 * The count is stored only in the player's entity tags, so it is kept per player and shared by
 * every bowl.
 */
package com.telnevio.block;

import com.mojang.serialization.MapCodec;
import com.telnevio.Compat;
import com.telnevio.registry.ModTags;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * SCP-330 Candy Bowl. Right-click to take one random candy. Taking more than
 * two candies adversely affects the player (the SCP's defining trait).
 * The candy count persists on the player via entity tags.
 */
public class Scp330Block extends Block {

    public static final MapCodec<Scp330Block> CODEC = MapCodec.unit(() -> null);

    /**
     * Coordinates are in sixteenths of a block, so this is a 10 by 5 by 10 pixel bowl centred on
     * the block floor.
     */
    private static final VoxelShape SHAPE = Block.box(3, 0, 3, 13, 5, 13);
    /**
     * Prefix for the count tags; the digit 1 or 2 is appended to it.
     */
    public static final String TAKEN = "telnevio.scp330.";

    public Scp330Block(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel) {
            take(player);
            level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.6F, 1.4F);
        }
        return Compat.success(level.isClientSide());
    }

    public static int taken(Player player) {
        // Checks the tag ending in 2 first, so a player holding both tags counts as 2; with
        // neither tag the count is 0.
        return player.entityTags().contains(TAKEN + 2) ? 2 : player.entityTags().contains(TAKEN + 1) ? 1 : 0;
    }

    public static void take(Player player) {
        int taken = taken(player);
        // The penalty returns before any tag is added, so the count stays at 2 and every later use
        // repeats the harm.
        if (taken >= 2) {
            // the trap: a third candy inflicts serious, lingering harm
            Compat.hurt(player, Compat.damage(player.level(), ModTags.SCP330,  null), 12.0F);
            // Durations are in ticks at 20 per second: 240 ticks is 12 seconds of Wither II, and
            // the two effects below last 60 seconds.
            player.addEffect(new MobEffectInstance(MobEffects.WITHER, 240, 1));
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 20 * 60, 1));
            player.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 20 * 60, 2));
            Compat.message(player, Component.translatable("message.telnevio.scp330_greed").withStyle(ChatFormatting.DARK_RED), true);
            return;
        }
        // A first candy adds the tag ending in 1 and a second adds the tag ending in 2, which
        // taken then reports as 2.
        player.addTag(TAKEN + (taken + 1));
        // Yields 0 to 4; 4 falls to the default branch (Night Vision), and the same number picks
        // the message key below.
        int flavour = player.getRandom().nextInt(5);
        switch (flavour) {
            case 0 -> player.addEffect(new MobEffectInstance(MobEffects.SPEED, 20 * 60, 1));
            case 1 -> player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 20 * 15, 1));
            case 2 -> player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 20 * 90, 1));
            case 3 -> player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 20 * 60, 0));
            default -> player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 20 * 120, 0));
        }
        // Also adds 2 hunger points with a saturation modifier of 0.4.
        player.getFoodData().eat(2, 0.4F);
        Compat.message(player, Component.translatable("message.telnevio.scp330_" + flavour).withStyle(ChatFormatting.LIGHT_PURPLE), true);
    }
}

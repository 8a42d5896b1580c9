/*
 * Gives prey players small comforts during a breach by scanning nearby blocks, held items and
 * nearby entities. tickPlayer returns early unless the player is prey and alive and the overworld
 * has an active breach. It then runs every check in a fixed order. Each check stops at its first
 * match and returns whether it applied, so several sources of one kind count once per call. The
 * gains from different checks add up. Most checks add sanity through SanitySystem; the guard check
 * grants resistance, and the pet check can also grant regeneration. Each check is public, and
 * calling one directly skips the prey and breach tests.
 */
package com.telnevio.system;

import com.telnevio.entity.ArmedStaffEntity;
import com.telnevio.entity.ChaosEntity;
import com.telnevio.entity.ScpEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Comforts for prey players during a breach: lights, guards, pets, music and similar
 * surroundings restore sanity or grant small aids.
 */
public final class FieldKit {
    private FieldKit() {
    }

    /**
     * Update for a player who might need help.
     */
    public static void tickPlayer(ServerPlayer player) {
        ServerLevel level = player.level();
        if (!ScpEntity.isPrey(player) || !player.isAlive()) {
            return;
        }
        // Comforts only apply during an active breach.
        if (!BreachManager.isBreachActive(level.getServer().overworld())) {
            return;
        }
        // No check depends on another, so one call can add up to
        // 0.3+0.5+0.4+0.4+0.6+0.3+0.3+0.25+0.2 = 3.25 sanity.
        handLight(player);
        escort(player);
        campfire(player);
        companion(player);
        music(player);
        beacon(player);
        candles(player);
        hearth(player);
        greenery(player);
        reading(player);
    }

    /**
     * A potted plant nearby.
     */
    public static boolean greenery(ServerPlayer player) {
        // betweenClosed includes both corners, giving 7 by 4 by 7 = 196 positions.
        for (BlockPos p : BlockPos.betweenClosed(player.blockPosition().offset(-3, -1, -3),
                player.blockPosition().offset(3, 2, 3))) {
            BlockState st = player.level().getBlockState(p);
            // Potted plants are FlowerPotBlock variants. The plain empty pot is excluded, so only
            // a pot holding something counts.
            if (st.getBlock() instanceof FlowerPotBlock
                    && !st.is(Blocks.FLOWER_POT)) {
                SanitySystem.addSanity(player, 0.25F);
                return true;
            }
        }
        return false;
    }

    /**
     * Lit furnaces, smokers and blast furnaces nearby.
     */
    public static boolean hearth(ServerPlayer player) {
        // This scans 9 by 5 by 9 = 405 positions. Every AbstractFurnaceBlock carries LIT, so
        // reading it needs no guard.
        for (BlockPos p : BlockPos.betweenClosed(player.blockPosition().offset(-4, -2, -4),
                player.blockPosition().offset(4, 2, 4))) {
            BlockState st = player.level().getBlockState(p);
            if (st.getBlock() instanceof AbstractFurnaceBlock
                    && st.getValue(AbstractFurnaceBlock.LIT)) {
                SanitySystem.addSanity(player, 0.3F);
                return true;
            }
        }
        return false;
    }

    /**
     * Lit candles nearby.
     */
    public static boolean candles(ServerPlayer player) {
        // This scans 9 by 3 by 9 = 243 positions, one layer above and below the player.
        for (BlockPos p : BlockPos.betweenClosed(player.blockPosition().offset(-4, -1, -4),
                player.blockPosition().offset(4, 1, 4))) {
            BlockState st = player.level().getBlockState(p);
            // getValue throws for a property the state lacks. The hasProperty test guards any
            // tagged block without LIT.
            if (st.is(BlockTags.CANDLES)
                    && st.hasProperty(CandleBlock.LIT)
                    && st.getValue(CandleBlock.LIT)) {
                SanitySystem.addSanity(player, 0.3F);
                return true;
            }
        }
        return false;
    }

    /**
     * A lectern or bookshelf nearby.
     */
    public static boolean reading(ServerPlayer player) {
        // This uses the same 196-position box as greenery. The first lectern or plain bookshelf
        // found ends the scan.
        for (BlockPos p : BlockPos.betweenClosed(player.blockPosition().offset(-3, -1, -3),
                player.blockPosition().offset(3, 2, 3))) {
            BlockState st = player.level().getBlockState(p);
            if (st.is(Blocks.LECTERN)
                    || st.is(Blocks.BOOKSHELF)) {
                SanitySystem.addSanity(player, 0.2F);
                return true;
            }
        }
        return false;
    }

    /**
     * Torches and lanterns count as a light in the hand.
     */
    static boolean isLight(ItemStack s) {
        // Only these four items count. Any other light-giving item does not.
        return s.is(Items.TORCH)
                || s.is(Items.SOUL_TORCH)
                || s.is(Items.LANTERN)
                || s.is(Items.SOUL_LANTERN);
    }

    public static boolean handLight(ServerPlayer player) {
        // A light in both hands still adds 0.3 only once.
        if (isLight(player.getMainHandItem()) || isLight(player.getOffhandItem())) {
            SanitySystem.addSanity(player, 0.3F);
            return true;
        }
        return false;
    }

    /**
     * A non-Chaos armed guard within {@link #ESCORT_RANGE} grants brief resistance.
     */
    public static boolean escort(ServerPlayer player) {
        // The inflated bounding box reaches 4 blocks past the player's box on each axis, so it is
        // a box, not a radius. Chaos guards never qualify.
        for (ArmedStaffEntity guard : player.level().getEntitiesOfClass(ArmedStaffEntity.class,
                player.getBoundingBox().inflate(ESCORT_RANGE), g -> g.isAlive() && !(g instanceof ChaosEntity))) {
            // The arguments are 60 ticks, level I, ambient and hidden particles. The effect is
            // refreshed on each call while a guard stays near.
            player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 60, 0, true, false));
            player.level().sendParticles(ParticleTypes.HAPPY_VILLAGER, guard.getX(),
                    guard.getY() + guard.getBbHeight() + 0.3, guard.getZ(), 1, 0.2, 0.1, 0.2, 0.0);
            return true;
        }
        return false;
    }

    public static final double ESCORT_RANGE = 4.0;

    /**
     * A lit campfire nearby.
     */
    public static boolean campfire(ServerPlayer player) {
        // This scans 7 by 3 by 7 = 147 positions. The hasProperty test below keeps getValue from
        // throwing on a tagged block without LIT.
        for (BlockPos p : BlockPos.betweenClosed(player.blockPosition().offset(-3, -1, -3),
                player.blockPosition().offset(3, 1, 3))) {
            BlockState st = player.level().getBlockState(p);
            if (st.is(BlockTags.CAMPFIRES)
                    && st.hasProperty(CampfireBlock.LIT)
                    && st.getValue(CampfireBlock.LIT)) {
                SanitySystem.addSanity(player, 0.5F);
                return true;
            }
        }
        return false;
    }

    /**
     * A tamed pet nearby restores sanity and, at low health, grants regeneration.
     */
    public static boolean companion(ServerPlayer player) {
        // Only live pets owned by this player within 6 blocks of its box count. The first one
        // found is used.
        for (TamableAnimal pet : player.level().getEntitiesOfClass(TamableAnimal.class,
                player.getBoundingBox().inflate(6.0), a -> a.isAlive() && a.isOwnedBy(player))) {
            SanitySystem.addSanity(player, 0.4F);
            // Regeneration needs health below half the maximum, for example under 10 of 20.
            if (player.getHealth() < player.getMaxHealth() / 2.0F) {
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0, true, false));
            }
            player.level().sendParticles(ParticleTypes.HEART, pet.getX(), pet.getY() + pet.getBbHeight() + 0.3,
                    pet.getZ(), 1, 0.2, 0.1, 0.2, 0.0);
            return true;
        }
        return false;
    }

    /**
     * A jukebox with a record nearby.
     */
    public static boolean music(ServerPlayer player) {
        // This scans 13 by 5 by 13 = 845 positions. HAS_RECORD is read only after the state is
        // confirmed to be a jukebox.
        for (BlockPos p : BlockPos.betweenClosed(player.blockPosition().offset(-6, -2, -6),
                player.blockPosition().offset(6, 2, 6))) {
            BlockState st = player.level().getBlockState(p);
            if (st.is(Blocks.JUKEBOX)
                    && st.getValue(JukeboxBlock.HAS_RECORD)) {
                SanitySystem.addSanity(player, 0.4F);
                return true;
            }
        }
        return false;
    }

    /**
     * A beacon nearby.
     */
    public static boolean beacon(ServerPlayer player) {
        // This scans the largest area, 17 by 7 by 17 = 2023 positions, on every call. Any beacon
        // block counts, whether or not it is active.
        for (BlockPos p : BlockPos.betweenClosed(player.blockPosition().offset(-8, -3, -8),
                player.blockPosition().offset(8, 3, 8))) {
            if (player.level().getBlockState(p).is(Blocks.BEACON)) {
                SanitySystem.addSanity(player, 0.6F);
                return true;
            }
        }
        return false;
    }
}

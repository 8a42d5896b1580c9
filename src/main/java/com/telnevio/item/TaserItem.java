/*
 * Implements a single-ray stun gun that stores its remaining charges as the stack's remaining
 * durability. use() fires on the server when the player is not sneaking and the taser is charged.
 * Otherwise it tries recharge(), which spends one Battery to restore every charge. fire() traces
 * one ray along the exact look direction and stuns the first living entity it reaches through
 * Stun.apply without dealing damage. It then draws a spark arc to wherever the ray ended.
 */
package com.telnevio.item;

import com.telnevio.Compat;
import com.telnevio.compat.TooltipList;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.Stun;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Taser — non-lethal, short range.
 * Fires a hitscan ray in front of the player. On entity hit: applies a stun
 * (100 ticks) and a shock burst. Misses still draw a visible arc through
 * the air.
 *
 * Sneak-use (or use while empty) recharges it from a Battery in the inventory.
 *
 * Charges are stored in durability uses (max 12).
 */
public class TaserItem extends Item {

    public static final int CHARGES = 12;
    public static final double RANGE = 10.0;
    public static final int STUN_TICKS = 100;
    private static final int COOLDOWN = 25;

    public TaserItem(Item.Properties props) {
        // With 12 durability, damage 0 means fully charged and 12 means empty.
        super(props.stacksTo(1).durability(CHARGES));
    }

    public static int charges(ItemStack stack) {
        // e.g. max 12 with damage 5 gives 7 charges.
        return stack.getMaxDamage() - stack.getDamageValue();
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Blocks both firing and recharging while the cooldown runs.
        if (Compat.onCooldown(player, this)) return InteractionResult.FAIL;

        if (!player.isShiftKeyDown() && charges(stack) > 0) {
            // Only the server traces and stuns; the 25-tick cooldown is set on both sides.
            if (!level.isClientSide()) fire((ServerLevel) level, player, stack);
            Compat.cooldown(player, this, COOLDOWN);
            return InteractionResult.SUCCESS;
        }
        // Sneaking with full charges skips recharge and fails with no sound.
        if (charges(stack) < CHARGES && recharge(level, player, stack)) return InteractionResult.SUCCESS;
        // The fail sound plays only when the taser is empty and no recharge happened.
        if (charges(stack) <= 0)
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.6f, 1.9f);
        return InteractionResult.FAIL;
    }

    private static boolean recharge(Level level, Player player, ItemStack stack) {
        boolean creative = player.getAbilities().instabuild;
        int slot = -1;
        // Creative skips the search entirely; otherwise the first slot holding a Battery is used.
        for (int i = 0; i < player.getInventory().getContainerSize() && !creative; i++) {
            if (player.getInventory().getItem(i).is(ModItems.BATTERY.get())) { slot = i; break; }
        }
        if (!creative && slot < 0) {
            Compat.message(player, Component.translatable("message.telnevio.e11.no_battery").withStyle(ChatFormatting.RED), true);
            return false;
        }
        if (!level.isClientSide()) {
            if (!creative) player.getInventory().getItem(slot).shrink(1);
            // One Battery refills all charges, from any count, by resetting damage to 0.
            stack.setDamageValue(0);
            level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.FUSE_SPARK.get(), SoundSource.PLAYERS, 0.8f, 1.4f);
        }
        // A 30-tick cooldown follows a recharge on both sides, so the player can neither fire nor
        // recharge again right away.
        Compat.cooldown(player, stack.getItem(), 30);
        return true;
    }

    /** Hitscan shot; returns the stunned entity, or null on a miss. */
    public static LivingEntity fire(ServerLevel level, Player player, ItemStack stack) {
        // Spends one charge unless creative, clamped so damage never passes the maximum.
        if (!player.getAbilities().instabuild)
            stack.setDamageValue(Math.min(stack.getMaxDamage(), stack.getDamageValue() + 1));

        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(RANGE));
        BlockHitResult blockHit = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // A wall in the way shortens the ray, so nothing behind it can be stunned.
        Vec3 stop = blockHit.getType() == HitResult.Type.MISS ? end : blockHit.getLocation();

        // Finds the nearest live, pickable living entity other than the player along the shortened
        // segment, widening each target's box by 0.3.
        EntityHitResult ehit = ProjectileUtil.getEntityHitResult(level, player, eye, stop,
                new AABB(eye, stop).inflate(1.0),
                e -> e instanceof LivingEntity le && le.isAlive() && e.isPickable() && e != player, 0.3f);
        LivingEntity target = null;
        // On a hit the arc ends at the impact point, and 24 sparks burst around the target's upper
        // body, spread in proportion to its size.
        if (ehit != null && ehit.getEntity() instanceof LivingEntity living) {
            target = living;
            stop = ehit.getLocation();
            Stun.apply(living, STUN_TICKS);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, living.getX(),
                    living.getY() + living.getBbHeight() * 0.6, living.getZ(), 24,
                    living.getBbWidth() * 0.4, living.getBbHeight() * 0.3, living.getBbWidth() * 0.4, 0.15);
        }
        // The muzzle is used only for the visual arc; the ray itself started at the eye.
        Vec3 muzzle = eye.add(player.getLookAngle().scale(0.8)).add(0, -0.2, 0);
        Vec3 path = stop.subtract(muzzle);
        // Two sparks per block, at least two in all. A 9.2-block path gives 18 points at i/18, the
        // last landing exactly on the stop point.
        int steps = Math.max(2, (int) (path.length() * 2));
        for (int i = 1; i <= steps; i++) {
            Vec3 p = muzzle.add(path.scale((double) i / steps));
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0);
        }
        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(), ModSounds.FUSE_SPARK.get(), SoundSource.PLAYERS, 1.6f, 1.8f);
        // Null means the ray hit no entity, whether or not it struck a block.
        return target;
    }

    /**
     * A change in charges alone does not replay the equip animation; only a slot change or a
     * different item does.
     */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged || !newStack.is(oldStack.getItem());
    }

    @Override
    public boolean allowNbtUpdateAnimation(Player player, InteractionHand hand, ItemStack oldStack, ItemStack newStack) {
        return !newStack.is(oldStack.getItem());
    }

    @Override
    public boolean allowComponentsUpdateAnimation(Player player, InteractionHand hand, ItemStack oldStack, ItemStack newStack) {
        return !newStack.is(oldStack.getItem());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay scp_display, Consumer<Component> scp_out, TooltipFlag flag) {
        List<Component> tooltip = new TooltipList(scp_out);
        // Shows remaining and maximum charges, e.g. 7 and 12.
        tooltip.add(Component.translatable("tooltip.telnevio.taser.charges",
                charges(stack), CHARGES).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.telnevio.taser").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}

/*
 * Implements a single-shot hitscan rifle whose ammunition count is stored as item damage:
 * remaining shells are max durability minus damage, so a fresh stack holds 3 and each shot adds
 * one point of damage. Right-click goes through use, which fires on the server when loaded and not
 * sneaking, or else tries reload, which consumes one iron ingot and resets damage to zero to
 * refill the whole magazine. Firing and reloading both start an item cooldown through Compat, and
 * use refuses while it runs. The animation overrides keep damage changes from replaying the hold
 * animation.
 */
package com.telnevio.item;

import com.telnevio.Compat;
import com.telnevio.compat.TooltipList;
import com.telnevio.registry.ModSounds;
import com.telnevio.registry.ModTags;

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
import net.minecraft.world.item.Items;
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
 * Three-round hitscan rifle; the magazine is the item's durability and is refilled with an iron ingot.
 */
public class GaussRifleItem extends Item {

    public static final int SHELLS = 3;
    public static final double RANGE = 96.0;
    public static final int PELLETS = 1;
    public static final float PELLET_DAMAGE = 22.0F;
    private static final int COOLDOWN = 40;

    public GaussRifleItem(Item.Properties properties) {
        // Durability doubles as magazine size, and stacksTo(1) keeps each rifle's damage, and so
        // its ammo, separate.
        super(properties.stacksTo(1).durability(SHELLS));
    }

    public static int shells(ItemStack stack) {
        // Worked example: max 3, damage 1 gives 2 shells; fire clamps damage at max, so this never
        // drops below zero.
        return stack.getMaxDamage() - stack.getDamageValue();
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Checked before anything else, so both firing and reloading are blocked during either
        // cooldown.
        if (Compat.onCooldown(player, this)) return InteractionResult.FAIL;
        if (!player.isShiftKeyDown() && shells(stack) > 0) {
            // Only the server applies damage, ammo use and effects; the cooldown below runs on
            // both sides so the client stops repeating the use at once.
            if (!level.isClientSide()) fire((ServerLevel) level, player, stack);
            Compat.cooldown(player, this, COOLDOWN);
            return InteractionResult.SUCCESS;
        }
        // Reached when sneaking or empty; a full magazine skips reload, so sneaking with 3 shells
        // ends in FAIL with no sound.
        if (shells(stack) < SHELLS && reload(level, player, stack)) return InteractionResult.SUCCESS;
        // The empty click plays only when no shell is left after a reload attempt fails; a sneak
        // with a partly filled magazine and no ingot stays silent apart from the message.
        if (shells(stack) <= 0) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.DISPENSER_FAIL,
                    SoundSource.PLAYERS, 0.6F, 1.2F);
        }
        return InteractionResult.FAIL;
    }

    private static boolean reload(Level level, Player player, ItemStack stack) {
        boolean free = player.getAbilities().instabuild;
        int slot = -1;
        // In creative mode the loop condition is false from the start, so no slot is searched and
        // no ingot is needed.
        for (int i = 0; i < player.getInventory().getContainerSize() && !free; i++) {
            // Takes the first iron ingot in container order.
            if (player.getInventory().getItem(i).is(Items.IRON_INGOT)) { slot = i; break; }
        }
        if (!free && slot < 0) {
            Compat.message(player, Component.translatable("message.telnevio.gauss_rifle.no_shells")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        if (!level.isClientSide()) {
            // One ingot refills every shell, since damage goes straight back to zero whatever the
            // count was.
            if (!free) player.getInventory().getItem(slot).shrink(1);
            stack.setDamageValue(0);
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PISTON_CONTRACT,
                    SoundSource.PLAYERS, 0.9F, 1.6F);
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PISTON_EXTEND,
                    SoundSource.PLAYERS, 0.9F, 1.8F);
        }
        // Runs on both sides and returns true on the client too, so use reports SUCCESS there
        // while only the server changes the stack.
        Compat.cooldown(player, stack.getItem(), 30);
        return true;
    }

    /** One shot: a slug down the line, with flash, streaked tracer and a recoil nudge. */
    public static int fire(ServerLevel server, Player player, ItemStack stack) {
        // Creative players fire without using ammo; the min keeps damage from passing max
        // durability.
        if (!player.getAbilities().instabuild) stack.setDamageValue(Math.min(stack.getMaxDamage(), stack.getDamageValue() + 1));
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // The muzzle sits 1.1 blocks ahead of and 0.18 below the eye, used only for the flash and
        // tracer start; hit tests run from the eye itself.
        Vec3 muzzle = eye.add(look.scale(1.1)).add(0, -0.18, 0);
        server.sendParticles(ParticleTypes.FLAME, muzzle.x, muzzle.y, muzzle.z, 6, 0.06, 0.06, 0.06, 0.03);
        server.sendParticles(ParticleTypes.LARGE_SMOKE, muzzle.x, muzzle.y, muzzle.z, 4, 0.08, 0.08, 0.08, 0.02);
        int hits = 0;
        for (int i = 0; i < PELLETS; i++) {
            Vec3 dir = look;
            Vec3 end = eye.add(dir.scale(RANGE));
            BlockHitResult blockHit = server.clip(new ClipContext(eye, end,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            // Limits the entity search to the part of the line before the first solid block, so
            // targets behind walls are not hit.
            Vec3 stop = blockHit.getType() == HitResult.Type.MISS ? end : blockHit.getLocation();
            // The search box covers the segment plus one block; the 0.30 margin widens each
            // candidate's hit box so near misses still count.
            EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(server, player, eye, stop,
                    new AABB(eye, stop).inflate(1.0), e -> e instanceof LivingEntity l && l.isAlive() && e.isPickable()
                            && e != player, 0.30F);
            if (entityHit != null && entityHit.getEntity() instanceof LivingEntity victim) {
                stop = entityHit.getLocation();
                // Clearing invulnerability first lets the shot land even if the target was hurt
                // moments earlier.
                victim.setInvulnerableTime(0);
                Compat.hurt(victim, Compat.damage(server, ModTags.GUNSHOT, player), PELLET_DAMAGE);
                victim.setDeltaMovement(victim.getDeltaMovement().add(dir.x * 0.6, 0.15, dir.z * 0.6));
                // Forces the new velocity to be sent to clients so the knockback is visible.
                victim.syncVelocity = true;
                server.sendParticles(ParticleTypes.END_ROD, victim.getX(), victim.getEyeY(), victim.getZ(), 16, 0.3, 0.3, 0.3, 0.1);
                hits++;
            } else if (blockHit.getType() != HitResult.Type.MISS) {
                server.sendParticles(ParticleTypes.SMOKE, stop.x, stop.y, stop.z, 2, 0.02, 0.02, 0.02, 0.01);
            }
            Vec3 path = stop.subtract(muzzle);
            // Tracer points every 1.5 blocks, capped at 40: a 30-block shot gives 20 points at
            // fractions 1/21..20/21, a full 96-block shot is capped at 40, and anything under 1.5
            // blocks draws none.
            int steps = Math.min(40, (int) (path.length() / 1.5));
            for (int s = 1; s <= steps; s++) {
                Vec3 p = muzzle.add(path.scale((double) s / (steps + 1)));
                server.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0.0);
            }
        }
        // Recoil pushes the shooter 0.10 against the horizontal look direction; vertical motion is
        // untouched.
        player.setDeltaMovement(player.getDeltaMovement().subtract(look.x * 0.10, 0, look.z * 0.10));
        player.syncVelocity = true;
        server.playSound(null, player.getX(), player.getEyeY(), player.getZ(), ModSounds.E11_SHOT.get(),
                SoundSource.PLAYERS, 1.4F, 1.9F);
        server.playSound(null, player.getX(), player.getEyeY(), player.getZ(), SoundEvents.FIREWORK_ROCKET_BLAST,
                SoundSource.PLAYERS, 2.0F, 0.8F);
        // Returns the number of targets hit, which with one pellet is 0 or 1.
        return hits;
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean changed) {
        // Re-equip animation only when the slot changed or the item type differs, so ammo damage
        // alone does not bob the held rifle.
        return changed || !newStack.is(oldStack.getItem());
    }

    public boolean allowNbtUpdateAnimation(Player p, InteractionHand h, ItemStack oldStack, ItemStack newStack) {
        return !newStack.is(oldStack.getItem());
    }

    @Override
    public boolean allowComponentsUpdateAnimation(Player p, InteractionHand h, ItemStack oldStack, ItemStack newStack) {
        return !newStack.is(oldStack.getItem());
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> out, TooltipFlag flag) {
        List<Component> tooltip = new TooltipList(out);
        // The current and maximum shell counts are passed as arguments to the translated line.
        tooltip.add(Component.translatable("tooltip.telnevio.gauss_rifle.shells",
                shells(stack), SHELLS).withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.telnevio.gauss_rifle")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}

/*
 * Implements a hitscan shotgun that stores its loaded shells as the stack's remaining durability.
 * use() routes each right-click. An unsneaking use with shells fires on the server and starts a
 * cooldown. A sneaking use, or a use on an empty gun, tries reload(), which spends one gunpowder
 * to refill every shell. fire() traces one ray per pellet from the eye, damages the first living
 * entity each ray reaches, and sends particles and sounds from the server.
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
 * Riot Shotgun — fires a spread of 7 pellets in front of the player.
 * Sneak-use (or use while empty) reloads from a gunpowder in the inventory.
 *
 * Loaded shells live in the durability uses (max 6).
 */
public class RiotShotgunItem extends Item {

    public static final int SHELLS = 6;
    public static final double RANGE = 16.0;
    public static final int PELLETS = 7;
    public static final float PELLET_DAMAGE = 3.5f;   // per pellet — 7 × this per shot
    private static final int COOLDOWN = 22;

    public RiotShotgunItem(Item.Properties props) {
        // Durability of SHELLS makes damage value 0 mean a full gun and SHELLS mean empty;
        // stacksTo(1) keeps each gun's shell count on its own stack.
        super(props.stacksTo(1).durability(SHELLS));
    }

    public static int shells(ItemStack stack) {
        // Remaining durability is the loaded count, e.g. max 6 with damage 2 gives 4 shells.
        return stack.getMaxDamage() - stack.getDamageValue();
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The cooldown check comes first, so neither firing nor reloading can happen while it
        // runs.
        if (Compat.onCooldown(player, this)) return InteractionResult.FAIL;

        // Firing needs no sneak and at least one shell; fire() runs only on the server, but the
        // cooldown below is set on both sides, so the client also blocks repeat use.
        if (!player.isShiftKeyDown() && shells(stack) > 0) {
            if (!level.isClientSide()) fire((ServerLevel) level, player, stack);
            Compat.cooldown(player, this, COOLDOWN);
            return InteractionResult.SUCCESS;
        }
        // Reaching here means sneaking or empty; a full gun skips reload, so a sneaking use on a
        // full gun fails with no sound.
        if (shells(stack) < SHELLS && reload(level, player, stack)) return InteractionResult.SUCCESS;
        // The click plays only when the gun is empty and the reload failed; a partly loaded gun
        // with no gunpowder only gets the reload message.
        if (shells(stack) <= 0)
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.6f, 1.2f);
        return InteractionResult.FAIL;
    }

    private static boolean reload(Level level, Player player, ItemStack stack) {
        boolean creative = player.getAbilities().instabuild;
        int slot = -1;
        // In creative the loop condition is false from the start, so no gunpowder is searched for;
        // otherwise the first gunpowder slot found is used.
        for (int i = 0; i < player.getInventory().getContainerSize() && !creative; i++) {
            if (player.getInventory().getItem(i).is(Items.GUNPOWDER)) { slot = i; break; }
        }
        if (!creative && slot < 0) {
            Compat.message(player, Component.translatable("message.telnevio.riot_shotgun.no_shells").withStyle(ChatFormatting.RED), true);
            return false;
        }
        if (!level.isClientSide()) {
            // One gunpowder restores all shells at once by resetting damage to 0, whatever the
            // current count; creative players spend nothing.
            if (!creative) player.getInventory().getItem(slot).shrink(1);
            stack.setDamageValue(0);
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PISTON_CONTRACT, SoundSource.PLAYERS, 0.9f, 1.6f);
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PISTON_EXTEND, SoundSource.PLAYERS, 0.9f, 1.8f);
        }
        // This 30-tick cooldown is set on both sides, even though inventory and damage change only
        // on the server.
        Compat.cooldown(player, stack.getItem(), 30);
        return true;
    }

    /**
     * Fires the spread. Each pellet is its own ray with a small random offset;
     * the first living entity along it takes gunshot damage. Returns the number
     * of pellets that hit an entity.
     */
    public static int fire(ServerLevel level, Player player, ItemStack stack) {
        // Consumes one shell unless creative; the min keeps damage from going past the maximum.
        if (!player.getAbilities().instabuild)
            stack.setDamageValue(Math.min(stack.getMaxDamage(), stack.getDamageValue() + 1));

        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // The muzzle point, 1.1 ahead of and 0.18 below the eye, is only for particles; every ray
        // starts from the eye.
        Vec3 muzzle = eye.add(look.scale(1.1)).add(0, -0.18, 0);
        level.sendParticles(ParticleTypes.FLAME, muzzle.x, muzzle.y, muzzle.z, 6, 0.06, 0.06, 0.06, 0.03);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, muzzle.x, muzzle.y, muzzle.z, 4, 0.08, 0.08, 0.08, 0.02);

        int hits = 0;
        // Each pellet adds up to ±0.08 horizontally and ±0.06 vertically to the unit look vector
        // before normalizing, so every pellet keeps the full RANGE length but the pellets fan out.
        for (int i = 0; i < PELLETS; i++) {
            // spread: random offset around the look vector
            Vec3 dir = look.add((level.getRandom().nextDouble() - 0.5) * 0.16,
                    (level.getRandom().nextDouble() - 0.5) * 0.12,
                    (level.getRandom().nextDouble() - 0.5) * 0.16).normalize();
            Vec3 end = eye.add(dir.scale(RANGE));
            BlockHitResult blockHit = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, player));
            // A block hit shortens the ray, so entities behind walls cannot be reached.
            Vec3 stop = blockHit.getType() == HitResult.Type.MISS ? end : blockHit.getLocation();
            // Searches the segment from the eye to the stop point for the nearest live, pickable
            // living entity other than the shooter, widening each target's box by 0.3.
            EntityHitResult ehit = ProjectileUtil.getEntityHitResult(level, player, eye, stop,
                    new AABB(eye, stop).inflate(1.0),
                    e -> e instanceof LivingEntity le && le.isAlive() && e.isPickable() && e != player, 0.3f);

            if (ehit != null && ehit.getEntity() instanceof LivingEntity lt) {
                stop = ehit.getLocation();
                // Clearing invulnerability time lets every pellet of one shot land on the same
                // target, not only the first; seven hits give 7 × 3.5 = 24.5 damage before armour.
                lt.setInvulnerableTime(0);
                Compat.hurt(lt, Compat.damage(level, ModTags.GUNSHOT, player), PELLET_DAMAGE);
                // Each hit adds its own push, 0.25 along the pellet's horizontal direction and
                // 0.08 up, so several hits on one target stack.
                lt.setDeltaMovement(lt.getDeltaMovement().add(dir.x * 0.25, 0.08, dir.z * 0.25));
                hits++;
            } else if (blockHit.getType() != HitResult.Type.MISS) {
                level.sendParticles(ParticleTypes.SMOKE, stop.x, stop.y, stop.z, 2, 0.02, 0.02, 0.02, 0.01);
            }
            // pellet streak
            Vec3 path = stop.subtract(muzzle);
            // About one particle per 1.5 blocks, capped at 12. A 9-block path gives 6 points
            // spaced at sevenths, never at the muzzle or the end. Paths under 1.5 blocks draw
            // none.
            int steps = Math.min(12, (int) (path.length() / 1.5));
            for (int s = 1; s <= steps; s++) {
                Vec3 p = muzzle.add(path.scale((double) s / (steps + 1)));
                level.sendParticles(ParticleTypes.CRIT, p.x, p.y, p.z, 1, 0, 0, 0, 0);
            }
        }
        // recoil
        player.setDeltaMovement(player.getDeltaMovement().subtract(look.x * 0.25, 0, look.z * 0.25));
        // Recoil pushes the player horizontally against the look direction; the flag marks the new
        // motion to be synced to the client.
        player.syncVelocity = true;
        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(), ModSounds.E11_SHOT.get(), SoundSource.PLAYERS, 3.0f, 0.55f);
        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(), SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.PLAYERS, 2.0f, 0.6f);
        return hits;
    }

    /**
     * The reequip animation plays only on a slot change or a different item, so shell changes from
     * firing and reloading don't replay it.
     */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged || !newStack.is(oldStack.getItem());
    }

    @Override
    public boolean allowNbtUpdateAnimation(Player player, InteractionHand hand, ItemStack oldStack, ItemStack newStack) {
        // Same rule for data updates: a change to the damage value alone triggers no animation.
        return !newStack.is(oldStack.getItem());
    }

    @Override
    public boolean allowComponentsUpdateAnimation(Player player, InteractionHand hand, ItemStack oldStack, ItemStack newStack) {
        return !newStack.is(oldStack.getItem());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay scp_display, Consumer<Component> scp_out, TooltipFlag flag) {
        List<Component> tooltip = new TooltipList(scp_out);
        // Shows loaded and maximum shells, e.g. 4 and 6.
        tooltip.add(Component.translatable("tooltip.telnevio.riot_shotgun.shells",
                shells(stack), SHELLS).withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.telnevio.riot_shotgun").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}

/*
 * Implements a single-shot hitscan rifle whose magazine is stored in the item's damage value.
 * Durability equals SHELLS, each shot adds one damage, and shells() reads max damage minus damage.
 * use() sends a right-click to fire() when the player is not sneaking and has rounds; otherwise it
 * tries reload(), which spends one gunpowder to refill the whole magazine. fire() runs only on the
 * server: it traces one ray against blocks and then living entities, applies damage, and draws
 * particle tracers. Both branches set a cooldown on client and server alike.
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

/** Slower than the carbine, far harder hitting. */
public class MarksmanRifleItem extends Item {
    /**
     * Also used as the item's durability, so it caps shells() and is the refill target of
     * reload().
     */
    public static final int SHELLS = 5;
    public static final double RANGE = 64.0D;
    public static final int PELLETS = 1;
    public static final float PELLET_DAMAGE = 16.0F;
    /**
     * Cooldown in ticks after a shot. It is longer than the 30 used after a reload.
     */
    private static final int COOLDOWN = 34;

    public MarksmanRifleItem(Properties properties) {
        // Max damage equals SHELLS, so damage value 0 means a full magazine and damage value 5
        // means empty.
        super(properties.stacksTo(1).durability(SHELLS));
    }

    /**
     * Rounds left, for example max 5 minus damage 2 gives 3. It never goes below 0 because fire()
     * clamps damage at max.
     */
    public static int shells(ItemStack stack) {
        return stack.getMaxDamage() - stack.getDamageValue();
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Returning FAIL here blocks both firing and reloading while a shot or reload cooldown
        // runs.
        if (Compat.onCooldown(player, this)) return InteractionResult.FAIL;

        // Sneaking always skips firing, so shift-use is the manual reload gesture even with rounds
        // left.
        if (!player.isShiftKeyDown() && shells(stack) > 0) {
            // The client skips fire() but still sets the cooldown and returns SUCCESS, so both
            // sides agree on the outcome.
            if (!level.isClientSide()) fire((ServerLevel) level, player, stack);
            Compat.cooldown(player, this, COOLDOWN);
            return InteractionResult.SUCCESS;
        }

        // A full magazine is never reloaded, so sneaking with 5 shells falls through to FAIL
        // without the empty click sound.
        if (shells(stack) < SHELLS && reload(level, player, stack)) {
            return InteractionResult.SUCCESS;
        }
        // The dry-fire click plays only when empty. It also plays after a failed reload with no
        // gunpowder.
        if (shells(stack) <= 0) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.6F, 1.2F);
        }
        return InteractionResult.FAIL;
    }

    /**
     * Returns true when a reload happened, or would happen on the server. The client runs the same
     * inventory scan, so both sides normally reach the same answer.
     */
    private static boolean reload(Level level, Player player, ItemStack stack) {
        boolean creative = player.getAbilities().instabuild;
        int ammoSlot = -1;
        // The `!creative` loop condition skips the scan entirely in creative, leaving ammoSlot at
        // -1. The checks below also test creative, so that -1 is never used as an index.
        for (int i = 0; i < player.getInventory().getContainerSize() && !creative; i++) {
            if (player.getInventory().getItem(i).is(Items.GUNPOWDER)) {
                ammoSlot = i;
                break;
            }
        }
        if (!creative && ammoSlot < 0) {
            Compat.message(player, Component.translatable("message.telnevio.marksman_rifle.no_shells").withStyle(ChatFormatting.RED), true);
            return false;
        }
        if (!level.isClientSide()) {
            // One gunpowder refills every spent round at once, because damage is reset to 0 rather
            // than reduced per item.
            if (!creative) player.getInventory().getItem(ammoSlot).shrink(1);
            stack.setDamageValue(0);
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PISTON_CONTRACT, SoundSource.PLAYERS, 0.9F, 1.6F);
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PISTON_EXTEND, SoundSource.PLAYERS, 0.9F, 1.8F);
        }
        // Applied on both sides, and after a successful reload only, so a failed reload can be
        // retried at once.
        Compat.cooldown(player, stack.getItem(), 30);
        return true;
    }

    /**
     * Server-side shot. It returns how many living entities were hit, which is 0 or 1 while
     * PELLETS is 1. Creative players fire without using rounds.
     */
    public static int fire(ServerLevel server, Player player, ItemStack stack) {
        if (!player.getAbilities().instabuild) {
            // Clamped at max damage, so the stack shows 0 shells instead of breaking.
            stack.setDamageValue(Math.min(stack.getMaxDamage(), stack.getDamageValue() + 1));
        }

        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();

        // Effects start 1.1 blocks ahead of the eyes and 0.18 lower, near where a held barrel
        // would be. The hit test itself starts from the eye.
        Vec3 muzzle = eye.add(look.scale(1.1D)).add(0.0D, -0.18D, 0.0D);
        server.sendParticles(ParticleTypes.FLAME, muzzle.x, muzzle.y, muzzle.z, 6, 0.06D, 0.06D, 0.06D, 0.03D);
        server.sendParticles(ParticleTypes.LARGE_SMOKE, muzzle.x, muzzle.y, muzzle.z, 4, 0.08D, 0.08D, 0.08D, 0.02D);

        int hits = 0;
        for (int i = 0; i < PELLETS; i++) {

            // There is no spread: every pellet follows the exact look vector.
            Vec3 dir = look;

            Vec3 end = eye.add(dir.scale(RANGE));
            // Blocks are tested with collision shapes, and fluids are ignored, so shots pass
            // through water. The ray is cut short at the first solid block.
            BlockHitResult blockHit = server.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            Vec3 stop = blockHit.getType() == HitResult.Type.MISS ? end : blockHit.getLocation();

            // Entities are searched only up to the block stop point, so targets behind walls
            // cannot be hit. The 1.0 inflation and the 0.3 margin let near misses beside the line
            // still connect; the filter excludes the shooter and dead or non-pickable entities.
            EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(server, player, eye, stop,
                    new AABB(eye, stop).inflate(1.0D),
                    target -> (target instanceof LivingEntity living) && living.isAlive() && target.isPickable() && target != player,
                    0.3F);

            if (entityHit != null && entityHit.getEntity() instanceof LivingEntity victim) {
                stop = entityHit.getLocation();
                // Clearing hurt immunity lets the shot land even if the victim was damaged moments
                // ago.
                victim.setInvulnerableTime(0);
                Compat.hurt(victim, Compat.damage(server, ModTags.GUNSHOT, player), PELLET_DAMAGE);
                // Only a slight shove of 0.15 per unit of horizontal aim and 0.05 upward, unlike
                // the carbine's strong knockback.
                victim.setDeltaMovement(victim.getDeltaMovement().add(dir.x * 0.15D, 0.05D, dir.z * 0.15D));
                hits++;
            } else if (blockHit.getType() != HitResult.Type.MISS) {
                server.sendParticles(ParticleTypes.SMOKE, stop.x, stop.y, stop.z, 2, 0.02D, 0.02D, 0.02D, 0.01D);
            }

            Vec3 path = stop.subtract(muzzle);
            // One tracer point per 1.5 blocks, capped at 40. A 30-block path gives 20 points, a
            // full 64-block path would give 42 and is capped to 40, and a path under 1.5 blocks
            // gives none.
            int steps = Math.min(40, (int) (path.length() / 1.5D));
            for (int s = 1; s <= steps; s++) {
                // Fractions run s/(steps+1), so with 20 steps the points sit at 1/21 through 20/21
                // of the path and never on the muzzle or the impact point.
                Vec3 p = muzzle.add(path.scale(s / (double) (steps + 1)));
                server.sendParticles(ParticleTypes.CRIT, p.x, p.y, p.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }

        // Recoil pushes the shooter 0.10 opposite the horizontal aim. The sync flag makes the
        // server send this velocity change to the player's client.
        player.setDeltaMovement(player.getDeltaMovement().subtract(look.x * 0.10D, 0.0D, look.z * 0.10D));
        player.syncVelocity = true;

        server.playSound(null, player.getX(), player.getEyeY(), player.getZ(), ModSounds.E11_SHOT.get(), SoundSource.PLAYERS, 4.0F, 0.40F);
        server.playSound(null, player.getX(), player.getEyeY(), player.getZ(), SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, SoundSource.PLAYERS, 2.5F, 0.5F);
        return hits;
    }

    /**
     * The raise animation replays only on a slot or item change, so damage updates from firing and
     * reloading do not replay it.
     */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged || !newStack.is(oldStack.getItem());
    }

    /**
     * Stack data changes on the same item, such as round counts, do not restart the hand
     * animation.
     */
    @Override
    public boolean allowNbtUpdateAnimation(Player player, InteractionHand hand, ItemStack oldStack, ItemStack newStack) {
        return !newStack.is(oldStack.getItem());
    }

    @Override
    public boolean allowComponentsUpdateAnimation(Player player, InteractionHand hand, ItemStack oldStack, ItemStack newStack) {
        return !newStack.is(oldStack.getItem());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay display, Consumer<Component> tip, TooltipFlag flag) {
        List<Component> components = new TooltipList(tip);
        // Shows the remaining rounds out of SHELLS, for example 3 of 5.
        components.add(Component.translatable("tooltip.telnevio.marksman_rifle.shells", shells(stack), SHELLS).withStyle(ChatFormatting.GOLD));
        components.add(Component.translatable("tooltip.telnevio.marksman_rifle").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}

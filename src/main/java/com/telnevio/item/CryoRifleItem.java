/*
 * Implements a single-slot rifle whose durability bar doubles as its magazine: shells left are max
 * damage minus damage, so each shot adds one damage and a reload resets damage to zero. use sends
 * a right-click either to fire, which runs only on the server, or to reload, which looks for a
 * snowball in the inventory. Both paths set an item cooldown, and use checks that cooldown before
 * anything else. fire traces one hitscan shot, first against blocks and then against living
 * entities on that segment. It damages and freezes what it hits, draws particles and sounds, and
 * pushes the shooter back.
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
 * Cryo rifle: shell-loaded shots that freeze the living target they hit.
 * Sneak-use (or use when empty) reloads; ammo is snowballs.
 */
public class CryoRifleItem extends Item {
    /**
     * Magazine size, also passed as the stack's durability in the constructor, so a fresh stack
     * with zero damage holds 4 shells.
     */
    public static final int SHELLS = 4;
    /**
     * Shot length in blocks, measured from the eye; a shot that hits no block ends at this
     * distance.
     */
    public static final double RANGE = 48;
    public static final int PELLETS = 1;
    /**
     * Damage dealt for each pellet that finds a living target.
     */
    public static final float PELLET_DAMAGE = 6;
    /**
     * Ticks of item cooldown after a shot; reloading uses its own 30-tick cooldown instead.
     */
    private static final int COOLDOWN = 24;

    public CryoRifleItem(Properties properties) {
        // Forces a stack size of one and a maximum damage of SHELLS, which shells() reads back as
        // the magazine capacity.
        super(properties.stacksTo(1).durability(SHELLS));
    }

    /**
     * Remaining shells, read from durability: with max damage 4 and damage 3 this returns 1. fire
     * caps damage at the maximum, so the result never drops below zero.
     */
    public static int shells(ItemStack stack) {
        return stack.getMaxDamage() - stack.getDamageValue();
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // This check comes first, so a click during the shot or reload cooldown neither fires nor
        // reloads.
        if (Compat.onCooldown(player, this)) return InteractionResult.FAIL;
        // Sneaking forces the reload branch even with shells left; a plain click reloads only once
        // the magazine is empty.
        if (!player.isShiftKeyDown() && shells(stack) > 0) {
            // Ammo use, hit checks and effects run on the server only, while the cooldown below is
            // set on whichever side runs use, so the client also blocks repeat clicks.
            if (!level.isClientSide()) fire((ServerLevel) level, player, stack);
            Compat.cooldown(player, this, COOLDOWN);
            return InteractionResult.SUCCESS;
        }
        // A reload is only tried when at least one shell is missing, so sneaking with a full
        // magazine falls through to FAIL without a sound.
        if (shells(stack) < SHELLS && reload(level, player, stack)) return InteractionResult.SUCCESS;
        // The dry-fire click plays only when the gun is empty and the reload failed, not for a
        // partly loaded gun with no snowballs.
        if (shells(stack) <= 0) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.6f, 1.2f);
        }
        return InteractionResult.FAIL;
    }

    /**
     * Refills the whole magazine from a single snowball, whatever the current count: with 1 shell
     * left, one snowball brings it back to 4. Returns false only when a non-creative player has no
     * snowball anywhere in the inventory.
     */
    private static boolean reload(Level level, Player player, ItemStack stack) {
        // Creative players (instabuild) skip both the search and the snowball cost; the loop
        // condition ends at once for them.
        boolean free = player.getAbilities().instabuild;
        int slot = -1;
        for (int i = 0; i < player.getInventory().getContainerSize() && !free; i++) {
            if (player.getInventory().getItem(i).is(Items.SNOWBALL)) {
                slot = i;
                break;
            }
        }
        // On failure the player gets a red no-shells message and no cooldown is set, so another
        // try is possible at once.
        if (!free && slot < 0) {
            Compat.message(player,
                Component.translatable("message.telnevio.cryo_rifle.no_shells").withStyle(ChatFormatting.RED), true);
            return false;
        }
        // The snowball and the damage reset change on the server only; the client still returns
        // true, so both sides report SUCCESS.
        if (!level.isClientSide()) {
            if (!free) player.getInventory().getItem(slot).shrink(1);
            stack.setDamageValue(0);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PISTON_CONTRACT, SoundSource.PLAYERS, 0.9f, 1.6f);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PISTON_EXTEND, SoundSource.PLAYERS, 0.9f, 1.8f);
        }
        // The 30-tick cooldown goes on the stack's item, which is this rifle, so use rejects
        // clicks until it ends.
        Compat.cooldown(player, stack.getItem(), 30);
        return true;
    }

    /** Fires a shot. Returns how many pellets struck a living target. */
    public static int fire(ServerLevel server, Player player, ItemStack stack) {
        // Spends one shell unless the player is in creative; Math.min caps damage at the maximum
        // so an empty stack stays at zero shells.
        if (!player.getAbilities().instabuild) {
            stack.setDamageValue(Math.min(stack.getMaxDamage(), stack.getDamageValue() + 1));
        }
        // The trace starts at the eye, but the effects start from a point 1.1 blocks ahead and
        // slightly below it, so the tracer leaves the gun rather than the face.
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // Muzzle flash.
        Vec3 muzzle = eye.add(look.scale(1.1)).add(0, -0.18, 0);
        server.sendParticles(ParticleTypes.FLAME, muzzle.x, muzzle.y, muzzle.z,
            6, 0.06, 0.06, 0.06, 0.03);
        server.sendParticles(ParticleTypes.LARGE_SMOKE, muzzle.x, muzzle.y, muzzle.z,
            4, 0.08, 0.08, 0.08, 0.02);
        int hits = 0;

        // With PELLETS at 1 the loop runs once, so hits is 0 or 1; every pellet travels straight
        // along look.
        for (int pellet = 0; pellet < PELLETS; pellet++) {
            Vec3 dir = look;
            // Blocks first: pellets don't cross walls.
            Vec3 end = eye.add(dir.scale(RANGE));
            BlockHitResult blockHit = server.clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            // The shot stops at the first solid block collider, or at the full RANGE point on a
            // miss; fluids are ignored.
            Vec3 stop = blockHit.getType() == HitResult.Type.MISS ? end : blockHit.getLocation();
            // The entity search runs only from eye to stop, so anything behind the struck block is
            // out of reach. The box around the segment grows by 1 block and each candidate's
            // hitbox by 0.3. The shooter and any dead or unpickable entity are excluded.
            EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(server, player,
                eye, stop, new AABB(eye, stop).inflate(1.0),
                e -> e instanceof LivingEntity living && living.isAlive() && e.isPickable() && e != player, 0.3f);
            if (entityHit != null && entityHit.getEntity() instanceof LivingEntity victim) {
                // The tracer now ends at the entity instead of at the wall behind it.
                stop = entityHit.getLocation();
                // Clearing the hurt cooldown lets this hit land even if the target was damaged a
                // moment ago.
                victim.setInvulnerableTime(0);
                Compat.hurt(victim, Compat.damage(server, ModTags.GUNSHOT, player), PELLET_DAMAGE);
                // Freeze instantly, well past "fully frozen".
                victim.setTicksFrozen(Math.max(victim.getTicksFrozen(),
                    victim.getTicksRequiredToFreeze() + 200));
                server.sendParticles(ParticleTypes.SNOWFLAKE, victim.getX(), victim.getEyeY(),
                    victim.getZ(), 20, 0.4, 0.4, 0.4, 0.02);
                hits++;
            } else if (blockHit.getType() != HitResult.Type.MISS) {
                // Smoke puffs appear only where a block stopped the shot; a clean miss shows
                // nothing at the end point.
                server.sendParticles(ParticleTypes.SMOKE, stop.x, stop.y, stop.z,
                    2, 0.02, 0.02, 0.02, 0.01);
            }
            // Sparse snowflake tracer from the muzzle to where the shot stopped.
            Vec3 path = stop.subtract(muzzle);
            // One tracer point per 1.5 blocks, capped at 40. A 30-block path gives 20 points,
            // placed at 1/21 through 20/21 of the way, so neither end gets a point, and a path
            // under 1.5 blocks draws none.
            int steps = Math.min(40, (int) (path.length() / 1.5));
            for (int s = 1; s <= steps; s++) {
                Vec3 p = muzzle.add(path.scale(s / (double) (steps + 1)));
                server.sendParticles(ParticleTypes.SNOWFLAKE, p.x, p.y, p.z,
                    2, 0.02, 0.02, 0.02, 0.0);
            }
        }

        // Light recoil.
        player.setDeltaMovement(player.getDeltaMovement().subtract(
            look.x * 0.1, 0, look.z * 0.1));
        player.syncVelocity = true;
        // The shared E-11 shot, plus breaking glass.
        server.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
            ModSounds.E11_SHOT.get(), SoundSource.PLAYERS, 1.6f, 1.7f);
        server.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
            SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 2.0f, 0.8f);
        // The hit count goes to callers of this public method; use ignores it.
        return hits;
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Returns true only on a slot change or a different item, so the damage-value changes from
        // firing and reloading don't replay the equip animation.
        return slotChanged || !newStack.is(oldStack.getItem());
    }

    /** Suppresses update animations unless the held item itself changed. */
    public boolean allowNbtUpdateAnimation(Player player, InteractionHand hand, ItemStack oldStack, ItemStack newStack) {
        return !newStack.is(oldStack.getItem());
    }

    @Override
    public boolean allowComponentsUpdateAnimation(Player player, InteractionHand hand, ItemStack oldStack, ItemStack newStack) {
        // The same rule holds for component updates: a new shell count alone is not shown as an
        // item change.
        return !newStack.is(oldStack.getItem());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        // Lines go through a TooltipList built on out: first the shells left out of SHELLS in
        // gold, then a grey italic description.
        List<Component> tooltip = new TooltipList(out);
        tooltip.add(Component.translatable("tooltip.telnevio.cryo_rifle.shells",
            shells(stack), SHELLS).withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.telnevio.cryo_rifle")
            .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}

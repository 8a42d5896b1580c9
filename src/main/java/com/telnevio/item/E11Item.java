/*
 * Implements a rifle whose rounds are stored in the stack's damage value, so rounds left are
 * MAGAZINE minus damage. Right-click fires when the player is not sneaking and a round remains.
 * Otherwise it tries to reload, which consumes one inventory battery and zeroes the damage. Reload
 * sets the item cooldown that use checks first, so a reload blocks both firing and reloading for
 * RELOAD_TICKS. Both fire and reload run on each side: the client only triggers E11Client
 * feedback, while the server changes the stack, traces the shot and emits particles and sounds.
 */
package com.telnevio.item;

import com.telnevio.Compat;
import com.telnevio.client.E11Client;
import com.telnevio.compat.TooltipList;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.ModSounds;
import com.telnevio.registry.ModTags;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * E-11 rifle: a hitscan shot. A block trace decides how far the ray reaches, then the first living
 * entity along it takes the hit; reloading uses up a battery from the inventory.
 */
public class E11Item extends Item {
    public static final int MAGAZINE = 30;
    /**
     * Reach of the shot in blocks, measured from the player's eye.
     */
    public static final double RANGE = 40;
    public static final float DAMAGE = 7;
    /**
     * Used as the cooldown length after a reload. At 20 ticks per second this is two seconds.
     */
    public static final int RELOAD_TICKS = 40;

    public E11Item(Properties properties) {
        super(properties);
    }

    /** Rounds in the magazine. Damage value counts rounds used, so a fresh gun is full. */
    public static int ammo(ItemStack stack) {
        return MAGAZINE - stack.getDamageValue();
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A reload in progress also blocks firing, because reload sets this same cooldown.
        if (Compat.onCooldown(player, this)) return InteractionResult.FAIL;
        // Sneaking skips firing even with rounds left, so shift-use forces the reload path.
        if (!player.isShiftKeyDown() && ammo(stack) > 0) {
            fire(level, player, stack);
            return handled(level, stack);
        }
        // A full magazine never reloads. For example, a sneaking player with 30 rounds falls
        // through to FAIL with no sound.
        if (ammo(stack) < MAGAZINE && reload(level, player, stack)) return handled(level, stack);
        // Reaching here with no ammo means the reload failed for lack of a battery, so the click
        // sound plays along with the no-battery message.
        if (ammo(stack) <= 0) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.6F, 1.6F);
        }
        return InteractionResult.FAIL;
    }

    /** Interaction result for a shot/reload: FAIL on the client, CONSUME on the server. */
    private static InteractionResult handled(Level level, ItemStack stack) {
        return level.isClientSide() ? InteractionResult.FAIL : InteractionResult.CONSUME;
    }

    /** Swap the magazine: consumes a battery and restores the rounds. */
    public static boolean reload(Level level, Player player, ItemStack stack) {
        // Creative players reload without a battery. On the client takeBattery only checks that a
        // battery exists, so both sides agree on success but only the server shrinks the stack.
        if (!player.getAbilities().instabuild && !takeBattery(player, level.isClientSide())) {
            Compat.message(player, Component.translatable("message.telnevio.e11.no_battery").withStyle(ChatFormatting.RED), true);
            return false;
        }
        Compat.cooldown(player, stack.getItem(), RELOAD_TICKS);
        if (level.isClientSide()) {
            E11Client.onReload();
        } else {
            // Zero damage means a full MAGAZINE of rounds.
            stack.setDamageValue(0);
            level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.E11_RELOAD.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        return true;
    }

    private static boolean takeBattery(Player player, boolean simulate) {
        // Slots are scanned in index order, and the first battery stack found loses exactly one
        // item.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.is(ModItems.BATTERY.get())) {
                if (!simulate) s.shrink(1);
                return true;
            }
        }
        return false;
    }

    public static void fire(Level level, Player player, ItemStack stack) {
        // The client only plays its local firing feedback; the shot itself is resolved on the server.
        if (!(level instanceof ServerLevel server)) {
            E11Client.onFire();
            return;
        }
        // Each survival shot adds one damage point. For example, a full gun goes from 30 to 29
        // rounds.
        if (!player.getAbilities().instabuild) stack.setDamageValue(stack.getDamageValue() + 1);
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = eye.add(look.scale(RANGE));

        // impact point = the block wall, unless a living entity is hit before it
        BlockHitResult blockHit = server.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A MISS means no block lies within RANGE, so the ray runs its full length.
        Vec3 stop = blockHit.getType() == HitResult.Type.MISS ? end : blockHit.getLocation();
        // The entity search covers only eye to stop, so entities behind a wall cannot be hit. The
        // search box is the segment's bounds grown by one block, and each candidate's own box is
        // grown by 0.3.
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(server, player, eye, stop,
                new AABB(eye, stop).inflate(1.0),
                e -> e instanceof LivingEntity living && living.isAlive() && e.isPickable() && e != player, 0.3F);
        // Effects start 1.1 blocks ahead of the eye and 0.18 below it, not at the camera.
        Vec3 muzzle = eye.add(look.scale(1.1)).add(0, -0.18, 0);
        server.sendParticles(ParticleTypes.SMALL_FLAME, muzzle.x, muzzle.y, muzzle.z, 2, 0.03, 0.03, 0.03, 0.01);
        server.sendParticles(ParticleTypes.SMOKE, muzzle.x, muzzle.y, muzzle.z, 3, 0.05, 0.05, 0.05, 0.01);

        if (entityHit != null) {
            // An entity hit shortens the tracer so it ends at the target rather than at the wall
            // behind it.
            stop = entityHit.getLocation();
            if (entityHit.getEntity() instanceof LivingEntity victim) {
                // Ignore invulnerability/cooldown so back-to-back hits all land
                victim.setInvulnerableTime(0);
                Compat.hurt(victim, Compat.damage(level, ModTags.GUNSHOT, player), DAMAGE);
                server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.REDSTONE_BLOCK.defaultBlockState()),
                        stop.x, stop.y, stop.z, 6, 0.1, 0.1, 0.1, 0.1);
            }
        } else if (blockHit.getType() != HitResult.Type.MISS) {
            BlockState struck = server.getBlockState(blockHit.getBlockPos());
            if (!struck.isAir()) {
                server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, struck),
                        stop.x, stop.y, stop.z, 5, 0.05, 0.05, 0.05, 0.1);
            }
            server.sendParticles(ParticleTypes.SMOKE, stop.x, stop.y, stop.z, 2, 0.02, 0.02, 0.02, 0.01);
        }

        // Bullet tracer: dust particles strung between muzzle and impact
        var tracer = Compat.dust(1.0F, 0.86F, 0.45F, 0.5F);
        Vec3 path = stop.subtract(muzzle);
        // One tracer particle per 1.3 blocks, capped at 30. A 40-block path gives 30, a 13-block
        // path gives 10, and anything under 1.3 gives none.
        int steps = Math.min(30, (int) (path.length() / 1.3));
        for (int i = 1; i <= steps; i++) {
            // Dividing by steps + 1 keeps particles strictly between muzzle and impact. With 10
            // steps the fractions run from 1/11 to 10/11.
            Vec3 p = muzzle.add(path.scale(i / (double) (steps + 1)));
            server.sendParticles(tracer, p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }

        // Pitch varies randomly between 0.94 and 1.06.
        server.playSound(null, player.getX(), player.getEyeY(), player.getZ(), ModSounds.E11_SHOT.get(),
                SoundSource.PLAYERS, 2.5F, 0.94F + player.getRandom().nextFloat() * 0.12F);
        player.gameEvent(GameEvent.PROJECTILE_SHOOT);
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Firing and reloading only change the damage value of the same item, so the equip
        // animation replays only on a slot change or a different item.
        return slotChanged || !newStack.is(oldStack.getItem());
    }

    @Override
    public boolean allowNbtUpdateAnimation(Player player, InteractionHand hand, ItemStack oldStack, ItemStack newStack) {
        // Same rule as the re-equip check: damage changes from shots or reloads do not trigger the
        // update animation.
        return !newStack.is(oldStack.getItem());
    }

    @Override
    public boolean allowComponentsUpdateAnimation(Player player, InteractionHand hand, ItemStack oldStack, ItemStack newStack) {
        // Component changes from firing or reloading likewise leave the animation alone unless the
        // item type differs.
        return !newStack.is(oldStack.getItem());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        List<Component> tooltip = new TooltipList(out);
        // Shows rounds as current over MAGAZINE, for example 29 of 30 after one shot.
        tooltip.add(Component.translatable("tooltip.telnevio.e11.ammo", ammo(stack), MAGAZINE).withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.telnevio.e11").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}

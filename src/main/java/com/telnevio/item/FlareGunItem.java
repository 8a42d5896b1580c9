/*
 * Implements a two-shot flare pistol that keeps its ammunition in the durability bar: shells left
 * are max damage minus damage, each shot adds one damage and a reload sets damage back to zero.
 * use tries to fire first, on the server only, and otherwise reloads from glowstone dust in the
 * inventory. Both paths set an item cooldown, which use checks before anything else. fire runs one
 * hitscan trace that stops at the first block, then at the first living entity on that segment. A
 * hit target takes damage, fire and a glowing effect, then the shot draws a flame tracer and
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
 * Flare gun: a sibling of {@link CryoRifleItem} -- slower and incendiary.
 * Every hit ignites the target and makes it glow. Ammo is glowstone dust.
 */
public class FlareGunItem extends Item {
    /**
     * Magazine size, passed as durability in the constructor, so a fresh stack holds 2 shells.
     */
    public static final int SHELLS = 2;
    /**
     * Shot length in blocks from the eye; a miss ends the tracer at this distance.
     */
    public static final double RANGE = 60;
    public static final int PELLETS = 1;
    public static final float PELLET_DAMAGE = 4;
    /**
     * Ticks of item cooldown after a shot; reloading sets its own 30-tick cooldown.
     */
    private static final int COOLDOWN = 30;

    public FlareGunItem(Properties properties) {
        super(properties.stacksTo(1).durability(SHELLS));
    }

    /**
     * Shells left, read from durability: max damage 2 with damage 1 gives 1.
     */
    public static int shells(ItemStack stack) {
        return stack.getMaxDamage() - stack.getDamageValue();
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Checked first, so clicks during the cooldown neither fire nor reload.
        if (Compat.onCooldown(player, this)) return InteractionResult.FAIL;
        // Sneaking forces a reload attempt even with a shell loaded.
        if (!player.isShiftKeyDown() && shells(stack) > 0) {
            // Hits and ammo use happen only on the server; the cooldown below is set on the side
            // that runs use.
            if (!level.isClientSide()) fire((ServerLevel) level, player, stack);
            Compat.cooldown(player, this, COOLDOWN);
            return InteractionResult.SUCCESS;
        }
        // A full magazine skips the reload, so a sneak-click with 2 shells returns FAIL silently.
        if (shells(stack) < SHELLS && reload(level, player, stack)) return InteractionResult.SUCCESS;
        if (shells(stack) <= 0) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.6f, 1.2f);
        }
        return InteractionResult.FAIL;
    }

    /**
     * One glowstone dust refills the gun to 2 shells, whether 0 or 1 was left. Returns false only
     * when a non-creative player has no dust in the inventory.
     */
    private static boolean reload(Level level, Player player, ItemStack stack) {
        boolean free = player.getAbilities().instabuild;
        int slot = -1;
        // For creative players the loop never runs, and nothing is taken from the inventory.
        for (int i = 0; i < player.getInventory().getContainerSize() && !free; i++) {
            if (player.getInventory().getItem(i).is(Items.GLOWSTONE_DUST)) {
                slot = i;
                break;
            }
        }
        if (!free && slot < 0) {
            Compat.message(player,
                Component.translatable("message.telnevio.flare_gun.no_shells").withStyle(ChatFormatting.RED), true);
            return false;
        }
        // The inventory and damage change on the server only, while both sides return true.
        if (!level.isClientSide()) {
            if (!free) player.getInventory().getItem(slot).shrink(1);
            stack.setDamageValue(0);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PISTON_CONTRACT, SoundSource.PLAYERS, 0.9f, 1.6f);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PISTON_EXTEND, SoundSource.PLAYERS, 0.9f, 1.8f);
        }
        // The cooldown goes on the flare gun itself, so use rejects clicks for 30 ticks after a
        // reload.
        Compat.cooldown(player, stack.getItem(), 30);
        return true;
    }

    public static int fire(ServerLevel server, Player player, ItemStack stack) {
        // Spends a shell unless in creative, with damage capped at the maximum so shells never go
        // below zero.
        if (!player.getAbilities().instabuild) {
            stack.setDamageValue(Math.min(stack.getMaxDamage(), stack.getDamageValue() + 1));
        }
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // Effects start 1.1 blocks ahead of the eye and a little lower, so the flash and tracer
        // come from the gun.
        Vec3 muzzle = eye.add(look.scale(1.1)).add(0, -0.18, 0);
        server.sendParticles(ParticleTypes.FLAME, muzzle.x, muzzle.y, muzzle.z,
            6, 0.06, 0.06, 0.06, 0.03);
        server.sendParticles(ParticleTypes.LARGE_SMOKE, muzzle.x, muzzle.y, muzzle.z,
            4, 0.08, 0.08, 0.08, 0.02);
        int hits = 0;

        // With PELLETS at 1 there is a single straight shot, so the returned count is 0 or 1.
        for (int pellet = 0; pellet < PELLETS; pellet++) {
            Vec3 dir = look;
            Vec3 end = eye.add(dir.scale(RANGE));
            BlockHitResult blockHit = server.clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            // The first solid block collider ends the shot; fluids don't, and a miss ends it at
            // RANGE.
            Vec3 stop = blockHit.getType() == HitResult.Type.MISS ? end : blockHit.getLocation();
            // Searching only up to stop keeps targets behind a wall out of reach. The shooter,
            // dead entities and unpickable entities are skipped, and each hitbox is widened by
            // 0.3.
            EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(server, player,
                eye, stop, new AABB(eye, stop).inflate(1.0),
                e -> e instanceof LivingEntity living && living.isAlive() && e.isPickable() && e != player, 0.3f);
            if (entityHit != null && entityHit.getEntity() instanceof LivingEntity victim) {
                stop = entityHit.getLocation();
                // Resetting the hurt cooldown makes sure this hit counts even right after other
                // damage.
                victim.setInvulnerableTime(0);
                Compat.hurt(victim, Compat.damage(server, ModTags.GUNSHOT, player), PELLET_DAMAGE);
                Compat.ignite(victim, 6);
                // Mark the target with a glowing silhouette.
                victim.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0));
                server.sendParticles(ParticleTypes.LAVA, victim.getX(), victim.getEyeY(),
                    victim.getZ(), 12, 0.3, 0.3, 0.3, 0.05);
                hits++;
            } else if (blockHit.getType() != HitResult.Type.MISS) {
                // Only a block hit leaves smoke; a shot that reaches RANGE with no hit shows
                // nothing at the end.
                server.sendParticles(ParticleTypes.SMOKE, stop.x, stop.y, stop.z,
                    2, 0.02, 0.02, 0.02, 0.01);
            }
            Vec3 path = stop.subtract(muzzle);
            // Tracer points are spaced about 1.5 blocks apart, up to 40. A full 60-block miss
            // measured from the muzzle is just under 59 blocks, giving 39 points, and both ends
            // are left without a point.
            int steps = Math.min(40, (int) (path.length() / 1.5));
            for (int s = 1; s <= steps; s++) {
                Vec3 p = muzzle.add(path.scale(s / (double) (steps + 1)));
                server.sendParticles(ParticleTypes.FLAME, p.x, p.y, p.z,
                    2, 0.02, 0.02, 0.02, 0.0);
            }
        }

        // Recoil pushes the shooter horizontally away from the look direction by a tenth of it.
        player.setDeltaMovement(player.getDeltaMovement().subtract(
            look.x * 0.1, 0, look.z * 0.1));
        player.syncVelocity = true;
        // The shared E-11 shot, plus a firework launch.
        server.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
            ModSounds.E11_SHOT.get(), SoundSource.PLAYERS, 1.2f, 1.4f);
        server.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
            SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.PLAYERS, 2.0f, 0.8f);
        // The count goes only to other callers; use discards it.
        return hits;
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Only a slot change or a different item counts as a re-equip, so changing the shell count
        // never replays the animation.
        return slotChanged || !newStack.is(oldStack.getItem());
    }

    /**
     * Suppresses update animations unless the held item itself changed.
     */
    public boolean allowNbtUpdateAnimation(Player player, InteractionHand hand, ItemStack oldStack, ItemStack newStack) {
        return !newStack.is(oldStack.getItem());
    }

    @Override
    public boolean allowComponentsUpdateAnimation(Player player, InteractionHand hand, ItemStack oldStack, ItemStack newStack) {
        return !newStack.is(oldStack.getItem());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        // The first tooltip line shows shells left out of SHELLS in gold; the second is a grey
        // italic description.
        List<Component> tooltip = new TooltipList(out);
        tooltip.add(Component.translatable("tooltip.telnevio.flare_gun.shells",
            shells(stack), SHELLS).withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.telnevio.flare_gun")
            .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}

package com.telnevio.item;

import com.telnevio.Compat;
import com.telnevio.registry.ModTags;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * The tranq pistol: 8 shells, one dart per shot. Each hit slows, weakens and blinds the first
 * living target within range.
 *
 * <p>Refill: sneak + right-click (or right-click when empty) to load a fresh magazine. This
 * consumes one {@link Items#SLIME_BALL} from the inventory; creative players reload for free.
 */
public class TranqPistolItem extends Item {

    /**
     * Also the max damage, so each spent shell adds one damage point. Changing it changes magazine
     * size and the durability bar together.
     */
    public static final int SHELLS = 8;
    public static final double RANGE = 32.0;
    public static final int PELLETS = 1;
    public static final float PELLET_DAMAGE = 2.0f;
    private static final int COOLDOWN = 16;

    public TranqPistolItem(Properties props) {
        // Durability doubles as the shell counter.
        super(props.stacksTo(1).durability(SHELLS));
    }

    /**
     * Damage 0 means a full magazine (8 shells). Damage 3 leaves 5. Damage 8 leaves 0.
     */
    public static int shells(ItemStack stack) {
        return stack.getMaxDamage() - stack.getDamageValue();
    }

    /**
     * Fire one dart, or reload when sneaking or dry. Both return {@link InteractionResult#SUCCESS};
     * an empty gun with nothing to reload plays a dry click and fails.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Checked first, so a cooling-down gun can neither fire nor reload.
        if (Compat.onCooldown(player, this)) return InteractionResult.FAIL;

        // Sneaking with shells left skips firing and goes to reload. Damage and effects apply only
        // on the server, but the cooldown is set on both sides.
        if (!player.isShiftKeyDown() && shells(stack) > 0) {
            if (!level.isClientSide()) fire((net.minecraft.server.level.ServerLevel) level, player, stack);
            Compat.cooldown(player, this, COOLDOWN);
            return InteractionResult.SUCCESS;
        }
        // A full gun never reloads, so sneak-clicking it returns FAIL without the dry click.
        if (shells(stack) < SHELLS && reload(level, player, stack)) return InteractionResult.SUCCESS;
        // Dry-fire click when empty.
        if (shells(stack) <= 0) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    net.minecraft.sounds.SoundEvents.DISPENSER_FAIL,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 1.2f);
        }
        return InteractionResult.FAIL;
    }

    /** Swap a fresh magazine: consume one {@code Items.SLIME_BALL} (used as the mag) and restore
     *  full ammo. Creative reloads free. */
    private static boolean reload(Level level, Player player, ItemStack stack) {
        // In creative the loop stops at slot 0; that index is never used, because shrinking is
        // skipped.
        boolean free = player.getAbilities().instabuild;
        int found = -1;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (free || player.getInventory().getItem(i).is(net.minecraft.world.item.Items.SLIME_BALL)) {
                found = i;
                if (free) break; // creative: no item needed
                // The first slot holding a slime ball supplies the magazine.
                if (player.getInventory().getItem(i).is(net.minecraft.world.item.Items.SLIME_BALL)) break;
            }
        }
        // Runs on both sides. Returning false lets use() fall through to the dry click when the
        // gun is empty.
        if (!free && found < 0) {
            Compat.message(player,
                    Component.translatable("message.telnevio.tranq_pistol.no_shells").withStyle(net.minecraft.ChatFormatting.RED), true);
            return false;
        }
        // Only the server spends the slime ball and refills the gun. The client still returns
        // true, so both sides report SUCCESS.
        if (!level.isClientSide()) {
            if (!free) player.getInventory().getItem(found).shrink(1);
            stack.setDamageValue(0);                                     // full magazine
            // Snap-open then snap-shut.
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    net.minecraft.sounds.SoundEvents.PISTON_CONTRACT,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.9f, 1.6f);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    net.minecraft.sounds.SoundEvents.PISTON_EXTEND,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.9f, 1.8f);
        }
        // The reload cooldown (30 ticks) is longer than the fire cooldown (16) and is set on both
        // sides.
        Compat.cooldown(player, stack.getItem(), 30);
        return true;
    }

    public static int fire(net.minecraft.server.level.ServerLevel server, Player player, ItemStack stack) {
        // Creative fires without spending shells. The clamp keeps damage at or below 8, so shells
        // never go negative.
        if (!player.getAbilities().instabuild) {
            stack.setDamageValue(Math.min(stack.getMaxDamage(), stack.getDamageValue() + 1));
        }

        // Server-only ballistics + dart trail. Muzzle origin is derived from the eye.
        net.minecraft.world.phys.Vec3 eye = player.getEyePosition();
        net.minecraft.world.phys.Vec3 look = player.getLookAngle();
        // Flame muzzle flash.
        net.minecraft.world.phys.Vec3 muzzle = eye.add(look.scale(1.1)).add(0, -0.18, 0);
        server.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME,
                muzzle.x, muzzle.y, muzzle.z, 6, 0.06, 0.06, 0.06, 0.03);
        server.sendParticles(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE,
                muzzle.x, muzzle.y, muzzle.z, 4, 0.08, 0.08, 0.08, 0.02);
        int hit = 0;
        for (int i = 0; i < PELLETS; i++) {
            net.minecraft.world.phys.Vec3 dir = look;
            net.minecraft.world.phys.Vec3 end = eye.add(dir.scale(RANGE));
            // The block ray caps the entity search, so targets behind a wall are not hit. Fluids
            // do not stop the dart.
            net.minecraft.world.phys.BlockHitResult blockHit = server.clip(new net.minecraft.world.level.ClipContext(
                    eye, end, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, player));
            net.minecraft.world.phys.Vec3 stop = blockHit.getType() == net.minecraft.world.phys.HitResult.Type.MISS
                    ? end : blockHit.getLocation();

            // Searches a box from the eye to the stop point, grown by 1 block, with a 0.3 hit
            // margin. The shooter and dead entities are excluded.
            net.minecraft.world.phys.EntityHitResult ehit = net.minecraft.world.entity.projectile.ProjectileUtil.getEntityHitResult(
                    server, player, eye, stop,
                    new net.minecraft.world.phys.AABB(eye, stop).inflate(1.0),
                    e -> e instanceof net.minecraft.world.entity.LivingEntity le && le.isAlive() && e.isPickable() && e != player,
                    0.3f);

            if (ehit != null && ehit.getEntity() instanceof net.minecraft.world.entity.LivingEntity living) {
                stop = ehit.getLocation();
                // Clears hit immunity so the dart lands even on a target hurt moments ago.
                living.setInvulnerableTime(0);
                Compat.hurt(living, Compat.damage(server, ModTags.GUNSHOT, player), PELLET_DAMAGE);
                // 160 ticks is 8 seconds. Amplifiers are zero-based: Slowness V, Weakness III,
                // Blindness I.
                living.addEffect(new net.minecraft.world.effect.MobEffectInstance(Compat.slowness(), 160, 4));
                living.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.WEAKNESS, 160, 2));
                living.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.BLINDNESS, 160, 0));
                server.sendParticles(net.minecraft.core.particles.ParticleTypes.WITCH,
                        living.getX(), living.getEyeY(), living.getZ(), 10, 0.3, 0.3, 0.3, 0.02);
                hit++;
            } else if (blockHit.getType() != net.minecraft.world.phys.HitResult.Type.MISS) {
                server.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE,
                        stop.x, stop.y, stop.z, 2, 0.02, 0.02, 0.02, 0.01);
            }

            // Particle trail from the muzzle to where the dart stopped.
            net.minecraft.world.phys.Vec3 delta = stop.subtract(muzzle);
            // One particle per 1.5 blocks, capped at 40. A 32-block shot gives 21. Under 1.5
            // blocks gives none.
            int steps = Math.min(40, (int) (delta.length() / 1.5));
            for (int s = 1; s <= steps; s++) {
                // Dividing by steps + 1 keeps every point strictly between the muzzle and the stop
                // point.
                net.minecraft.world.phys.Vec3 point = muzzle.add(delta.scale((double) s / (steps + 1)));
                server.sendParticles(net.minecraft.core.particles.ParticleTypes.WAX_ON,
                        point.x, point.y, point.z, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        // Shot + a fast dart zip, played at eye height.
        server.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                com.telnevio.registry.ModSounds.E11_SHOT.get(),
                net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 1.8f);          // the shot
        server.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                net.minecraft.sounds.SoundEvents.ARROW_SHOOT,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.6f);          // the dart's zip
        // The number of targets hit: 0 or 1 while PELLETS is 1. use() ignores it.
        return hit;
    }

    /** Skip the swap animation when merely the stack state changes (ammo decrement); animate only
     *  on a slot change or when the item actually changes. */
    @Override
    public boolean shouldCauseReequipAnimation(net.minecraft.world.item.ItemStack oldStack, net.minecraft.world.item.ItemStack newStack, boolean slotChanged) {
        // Firing and reloading only change damage on the same item, so the gun stays still in
        // hand.
        return slotChanged || !newStack.is(oldStack.getItem());
    }

    /** NBT updates fire on stack-state change (ammo decrement); only animate on a real item swap. */
    @Override
    public boolean allowNbtUpdateAnimation(Player player, InteractionHand hand, ItemStack oldStack, ItemStack newStack) {
        return !newStack.is(oldStack.getItem());
    }

    /** Component updates fire on stack-state change; matches {@link #shouldCauseReequipAnimation}:
     *  only animate on a real item swap. */
    @Override
    public boolean allowComponentsUpdateAnimation(Player player, InteractionHand hand, ItemStack oldStack, ItemStack newStack) {
        return !newStack.is(oldStack.getItem());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltipAdder, TooltipFlag tooltipFlag) {
        List<Component> tooltip = new com.telnevio.compat.TooltipList(tooltipAdder);
        tooltip.add(Component.translatable("tooltip.telnevio.tranq_pistol.shells", shells(stack), SHELLS)
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.telnevio.tranq_pistol")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}

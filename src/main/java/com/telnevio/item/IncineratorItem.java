/*
 * Implements a flamethrower item that stores its 40 fuel units as item damage, remaining fuel
 * being max durability minus damage. Use fires a burst on the server when fuelled and not
 * sneaking; otherwise it tries reload, which uses one blaze powder and resets damage to zero to
 * refuel completely. Each burst traces from the eye to the first solid block within range, draws a
 * widening trail of flame particles, and hurts and ignites every living entity whose centre lies
 * inside a cone along that line. It may also start a fire next to the block hit, and a short
 * Compat cooldown limits the rate of bursts.
 */
package com.telnevio.item;

import com.telnevio.Compat;
import com.telnevio.compat.TooltipList;
import com.telnevio.registry.ModTags;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Flamethrower: each use burns one of 40 fuel units and sprays a short cone of fire that
 * damages and ignites everything inside it. Refuelled with blaze powder.
 */
public class IncineratorItem extends Item {

    public static final int SHELLS = 40;
    public static final double RANGE = 8.0;
    public static final float FLAME_DAMAGE = 2.0F;
    private static final int COOLDOWN = 4;

    public IncineratorItem(Item.Properties properties) {
        // Durability is the fuel tank, and stacksTo(1) keeps each item's fuel separate.
        super(properties.stacksTo(1).durability(SHELLS));
    }

    public static int shells(ItemStack stack) {
        // Worked example: max 40, damage 15 gives 25 fuel left.
        return stack.getMaxDamage() - stack.getDamageValue();
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (Compat.onCooldown(player, this)) return InteractionResult.FAIL;
        // Only the server applies fuel use and effects; the cooldown below runs on both sides.
        if (!player.isShiftKeyDown() && shells(stack) > 0) {
            if (!level.isClientSide()) fire((ServerLevel) level, player, stack);
            Compat.cooldown(player, this, COOLDOWN);
            return InteractionResult.SUCCESS;
        }
        // Reached when sneaking or empty; a full tank skips reload and returns FAIL silently.
        if (shells(stack) < SHELLS && reload(level, player, stack)) return InteractionResult.SUCCESS;
        if (shells(stack) <= 0) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.DISPENSER_FAIL,
                    SoundSource.PLAYERS, 0.6F, 1.2F);
        }
        return InteractionResult.FAIL;
    }

    private static boolean reload(Level level, Player player, ItemStack stack) {
        boolean free = player.getAbilities().instabuild;
        int slot = -1;
        // In creative mode the search is skipped and no blaze powder is needed.
        for (int i = 0; i < player.getInventory().getContainerSize() && !free; i++) {
            if (player.getInventory().getItem(i).is(Items.BLAZE_POWDER)) { slot = i; break; }
        }
        if (!free && slot < 0) {
            Compat.message(player, Component.translatable("message.telnevio.incinerator.no_shells")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        if (!level.isClientSide()) {
            // One blaze powder refills every fuel unit, since damage goes straight back to zero.
            if (!free) player.getInventory().getItem(slot).shrink(1);
            stack.setDamageValue(0);
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BUCKET_FILL_LAVA,
                    SoundSource.PLAYERS, 0.9F, 1.2F);
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.FLINTANDSTEEL_USE,
                    SoundSource.PLAYERS, 0.9F, 0.8F);
        }
        // Runs on both sides and returns true on the client too, while only the server changes the
        // stack.
        Compat.cooldown(player, stack.getItem(), 30);
        return true;
    }

    /**
     * One burst: a cone of fire from the muzzle up to the first block in the way (at most
     * {@link #RANGE}); every living entity inside the cone is hurt and set on fire, and the
     * block hit may catch fire.
     */
    public static int fire(ServerLevel server, Player player, ItemStack stack) {
        // Creative players use no fuel; the min keeps damage from passing max durability.
        if (!player.getAbilities().instabuild) stack.setDamageValue(Math.min(stack.getMaxDamage(), stack.getDamageValue() + 1));
        Vec3 eye = player.getEyePosition();
        Vec3 dir = player.getLookAngle();
        Vec3 mouth = eye.add(dir.scale(1.0)).add(0, -0.20, 0);
        BlockHitResult blockHit = server.clip(new ClipContext(eye, eye.add(dir.scale(RANGE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Reach is measured from the eye, so a wall 5.3 blocks away gives 5.3 and an open line
        // gives 8.
        double reach = blockHit.getType() == HitResult.Type.MISS ? RANGE : blockHit.getLocation().distanceTo(eye);
        // Samples every half block: reach 5.3 gives 10 points, the last 5 blocks past the mouth.
        int samples = (int) (reach * 2);
        for (int s = 1; s <= samples; s++) {
            Vec3 p = mouth.add(dir.scale(s * 0.5));
            // The particle jitter grows with distance, from 0.08 at the first point to 0.53 at the
            // sixteenth, so the flame fans out.
            double spread = 0.05 + s * 0.03;
            server.sendParticles(ParticleTypes.FLAME, p.x, p.y, p.z, 3, spread, spread, spread, 0.02);
            if (s % 3 == 0) {
                server.sendParticles(ParticleTypes.SMOKE, p.x, p.y + 0.2, p.z, 1, spread, spread, spread, 0.01);
            }
        }
        int hits = 0;
        List<LivingEntity> inCone = server.getEntitiesOfClass(LivingEntity.class,
                new AABB(eye, eye.add(dir.scale(reach))).inflate(1.5),
                e -> e.isAlive() && e != player && e.isPickable());
        for (LivingEntity victim : inCone) {
            // Measures from the eye to the victim's mid-height, so tall and short mobs are tested
            // at their centre.
            Vec3 to = victim.position().add(0, victim.getBbHeight() * 0.5, 0).subtract(eye);
            // Projection onto the unit look vector: distance along the aim line.
            double along = to.dot(dir);
            if (along < 0 || along > reach) continue;
            // The allowed radius widens with distance: 0.8 at the eye, 1.4 at 4 blocks, 2.0 at 8.
            if (to.subtract(dir.scale(along)).length() > 0.8 + along * 0.15) continue; // outside the cone
            // Clearing invulnerability lets every rapid burst deal damage instead of being
            // absorbed by the previous hit.
            victim.setInvulnerableTime(0);
            Compat.hurt(victim, Compat.damage(server, ModTags.GUNSHOT, player), FLAME_DAMAGE);
            Compat.ignite(victim, 5.0F);
            hits++;
        }
        // Roughly one burst in six that hits a block tries to set fire.
        if (blockHit.getType() != HitResult.Type.MISS && server.getRandom().nextInt(6) == 0) {
            BlockPos behind = blockHit.getBlockPos().relative(blockHit.getDirection());
            // Fire goes on the air block in front of the face that was hit, and never replaces a
            // non-air block.
            if (server.getBlockState(behind).isAir()) server.setBlockAndUpdate(behind, Blocks.FIRE.defaultBlockState());
        }
        if (server.getRandom().nextInt(3) == 0) { // occasional blaze whoosh on top of the fire crackle
            server.playSound(null, player.getX(), player.getEyeY(), player.getZ(), SoundEvents.BLAZE_SHOOT,
                    SoundSource.PLAYERS, 0.8F, 0.6F + server.getRandom().nextFloat() * 0.2F);
        }
        server.playSound(null, player.getX(), player.getEyeY(), player.getZ(), SoundEvents.FIRE_AMBIENT,
                SoundSource.PLAYERS, 1.2F, 1.4F);
        // Returns how many entities the cone hit this burst.
        return hits;
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean changed) {
        // Re-equip animation only when the slot changed or the item type differs, so fuel damage
        // alone does not bob the held item.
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
        tooltip.add(Component.translatable("tooltip.telnevio.incinerator.shells",
                shells(stack), SHELLS).withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.telnevio.incinerator")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}

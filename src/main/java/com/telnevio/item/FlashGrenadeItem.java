/*
 * A flash item that stacks to 8. On the server, use traces the look ray up to RANGE, picks a burst
 * point and calls detonate, then consumes one item. The cooldown is applied on both sides.
 * detonate plays particles and sounds, then collects living entities around the point. It keeps
 * those whose eyes are within RADIUS and have an unblocked line to the burst. Each one gets a
 * duration that depends on whether it faces the burst. Players get blindness, nausea and a sanity
 * shock, while other entities are stunned and blinded.
 */
package com.telnevio.item;

import com.telnevio.Compat;
import com.telnevio.compat.TooltipList;
import com.telnevio.system.SanitySystem;
import com.telnevio.system.Stun;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stun device: bursts a bright, loud flash where the player is looking (up to {@link #RANGE}).
 * Affects living entities within {@link #RADIUS} that have line of sight to it (walls block it).
 * Non-players are stunned and blinded; players are blinded, disoriented and shocked.
 */
public class FlashGrenadeItem extends Item {

    /**
     * RANGE limits the aim ray and RADIUS limits the effect sphere, both in blocks.
     */
    public static final double RANGE = 14, RADIUS = 8.0;

    public FlashGrenadeItem(Properties props) {
        super(props.stacksTo(8));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (level instanceof ServerLevel sl) {
            Vec3 eye = player.getEyePosition();
            // The look angle is a unit vector, so the ray end lies exactly RANGE blocks from the
            // eye.
            Vec3 end = eye.add(player.getLookAngle().scale(RANGE));
            net.minecraft.world.phys.BlockHitResult hit = sl.clip(new net.minecraft.world.level.ClipContext(eye,
                    end, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, player));
            // burst just in front of the surface that was hit, or at full range
            Vec3 burstAt = (hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS)
                    ? end : hit.getLocation().subtract(player.getLookAngle().scale(0.4));
            // On a hit, the point is pulled 0.4 blocks back along the look direction, which keeps
            // it off the block face so the line-of-sight clips in detonate start in open space.
            detonate(sl, burstAt);
            Compat.consume(held, 1, player);
        }
        // Outside the server check, so the cooldown is also applied on the client.
        Compat.cooldown(player, this, 30);
        return InteractionResult.SUCCESS;
    }

    /** Bursts at {@code at}, affecting entities in RADIUS with line of sight. Returns # affected. */
    public static int detonate(ServerLevel sl, Vec3 at) {
        // Three groups of particles, a flash, 40 end rods and 12 clouds, all centred on the burst
        // point.
        sl.sendParticles(Compat.flash(), at.x, at.y, at.z, 3,
                0.1, 0.1, 0.1, 0);
        sl.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD, at.x, at.y, at.z, 40,
                0.2, 0.2, 0.2, 0.35);
        sl.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD, at.x, at.y, at.z, 12,
                0.3, 0.2, 0.3, 0.05);
        sl.playSound(null, at.x, at.y, at.z, net.minecraft.sounds.SoundEvents.FIREWORK_ROCKET_BLAST,
                net.minecraft.sounds.SoundSource.PLAYERS, 3.0f, 0.6f);
        sl.playSound(null, at.x, at.y, at.z, net.minecraft.sounds.SoundEvents.FIREWORK_ROCKET_LARGE_BLAST,
                net.minecraft.sounds.SoundSource.PLAYERS, 3.0f, 1.4f);
        int affected = 0;
        // The inflated box is a cube with 16-block sides, and its corners reach beyond RADIUS, so
        // the distance check below trims the result to a sphere.
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(RADIUS), LivingEntity::isAlive)) {
            Vec3 eye = e.getEyePosition();
            if (eye.distanceTo(at) > RADIUS) continue;
            // The ray runs from the burst to the entity's eyes, so any colliding block between
            // them skips the entity.
            if (sl.clip(new net.minecraft.world.level.ClipContext(at, eye,
                    net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, e)).getType()
                    != net.minecraft.world.phys.HitResult.Type.MISS) continue; // walled off
            // Counted before the creative check, so creative players are included in the returned
            // total even though nothing is applied to them.
            affected++;
            // Both vectors are unit length, so the dot product is the cosine of the angle between
            // the gaze and the burst. Looking straight at it gives 1, which yields 120 ticks;
            // side-on gives 0, which yields 60.
            boolean facing = e.getLookAngle().dot(
                    at.subtract(eye).normalize()) > 0.2;
            int ticks = facing ? 120 : 60; // looking at the burst doubles the duration
            if (e instanceof Player p) {
                if (p.getAbilities().instabuild) continue; // creative players are unaffected
                // The false arguments make the effects non-ambient and hide their particles.
                p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, ticks, 0, false, false));
                p.addEffect(new MobEffectInstance(Compat.nausea(), ticks, 0, false, false));
                // The shock of 4 applies only to a ServerPlayer.
                if (p instanceof ServerPlayer sp) SanitySystem.shock(sp, 4f);
            } else {
                // Stun.apply is given the same duration as the blindness that follows.
                Stun.apply(e, ticks);
                e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, ticks, 0, false, false));
            }
        }
        return affected;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay display,
                                Consumer<Component> out, TooltipFlag flag) {
        List<Component> lines = new TooltipList(out);
        lines.add(Component.translatable("tooltip.telnevio.flash_grenade")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}

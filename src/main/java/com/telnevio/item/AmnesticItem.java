package com.telnevio.item;

import com.telnevio.Compat;
import com.telnevio.compat.TooltipList;
import com.telnevio.entity.ChaosEntity;
import com.telnevio.network.FacilityPayload;
import com.telnevio.network.ModNetwork;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.SanitySystem;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Amnestics in grades A, B and C.
 *
 * <ul>
 *   <li>Hold use (1s) to inject: removes nausea, blindness and darkness and resets sanity to 100.
 *       Grade B adds weakness, grade C adds slowness and nausea.</li>
 *   <li>Sneak + use to fire a dart at the looked-at entity; a {@link ChaosEntity} that is hit
 *       forgets for a grade-dependent interval.</li>
 * </ul>
 */
public class AmnesticItem extends Item {

    /** Dart reach, in blocks. */
    public static final double DART_RANGE = 16.0;

    private final char grade;

    public AmnesticItem(char grade, Properties props) {
        super(props);
        this.grade = grade;
    }

    public char grade() {
        return grade;
    }

    /** Ticks a {@link ChaosEntity} forgets for when darted with this grade. */
    public int forgetTicks() {
        // Only 'A' and 'B' are matched, and every other grade gets the longest interval: A is 600
        // ticks (30 s), B is 1200 (60 s) and the rest are 2400 (120 s).
        return grade == 'A' ? 600 : grade == 'B' ? 1200 : 2400;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.isShiftKeyDown()) {
            // Sneaking fires a dart instead of injecting.
            if (!level.isClientSide()) {
                // The dart, the consumed item and the 20-tick (1 s) cooldown all happen even when
                // the dart misses. The client still returns SUCCESS without firing.
                fireDart(level, player, this);
                Compat.consume(stack, 1, player);
                Compat.cooldown(player, this, 20);
            }
            return InteractionResult.SUCCESS;
        }
        // Starts the 20-tick hold. The injection itself happens in finishUsingItem once the hold
        // completes.
        return ItemUtils.startUsingInstantly(level, player, hand);
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack s) {
        return ItemUseAnimation.EAT;
    }

    @Override
    public int getUseDuration(ItemStack s, LivingEntity e) {
        return 20;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        // Only a server-side player is cured and charged an item. Any other user finishes the hold
        // with no effect and the stack untouched.
        if (user instanceof ServerPlayer sp) {
            inject(sp, grade);
            Compat.consume(stack, 1, sp);
        }
        return stack;
    }

    // ------------------------------------------------------------------

    /** Cure a player with the given grade. Server-side. */
    public static void inject(ServerPlayer player, char grade) {
        SanitySystem.setSanity(player, SanitySystem.MAX);
        // Effects are cleared before the grade effects are added, so the nausea that grade C adds
        // afterwards is not removed again.
        player.removeEffect(MobEffects.NAUSEA);
        player.removeEffect(MobEffects.BLINDNESS);
        player.removeEffect(MobEffects.DARKNESS);
        if (grade == 'B') {
            // 200 ticks is 10 s, and amplifier 0 is level I.
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 0));
        } else if (grade == 'C') {
            // Slowness II for 10 s, then nausea for 5 s.
            player.addEffect(new MobEffectInstance(Compat.slowness(), 200, 1));
            player.addEffect(new MobEffectInstance(Compat.nausea(), 100, 0));
        }
        // Sends the grade to the client along with the "amnestic" event.
        ModNetwork.sendTo(player,
                new FacilityPayload("amnestic", BlockPos.ZERO, grade, 0));
        player.level().playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                ModSounds.AMNESTIC_INJECT.get(),
                SoundSource.PLAYERS, 1f, 1f);
        // The key is built from the lowercased grade, for example 'B' gives
        // message.telnevio.amnestic_b, so every grade needs its own key.
        Compat.message(player,
                Component.translatable("message.telnevio.amnestic_" + Character.toLowerCase(grade))
                        .withStyle(ChatFormatting.AQUA), true);
    }

    /** Fire a dart up to {@link #DART_RANGE}; returns the {@link ChaosEntity} hit, or null. */
    public static ChaosEntity fireDart(Level level, Player player, AmnesticItem item) {
        // On the client no sound plays and nothing is hit.
        if (!(level instanceof ServerLevel server)) return null;
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(1f).scale(DART_RANGE));
        // The block ray is cast first so the entity search stops at the first wall. Fluids are
        // ignored, so the dart passes through water.
        HitResult block = server.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        Vec3 stop = block.getType() == HitResult.Type.MISS ? end : block.getLocation();
        // The search box is the eye-to-stop segment grown by 1 block, and each entity's box is
        // grown by 0.3 for the hit test. The shooter and dead entities are never hit.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(server, player, eye, stop,
                new AABB(eye, stop).inflate(1.0),
                e -> e instanceof LivingEntity && e.isAlive() && e != player, 0.3f);
        // The dart sound plays whether or not it lands.
        server.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                ModSounds.AMNESTIC_DART.get(),
                SoundSource.PLAYERS, 1f, 1f);
        Entity target = hit == null ? null : hit.getEntity();
        // A living target that is not a ChaosEntity still absorbs the dart but gets no effect, and
        // the method returns null.
        if (target instanceof ChaosEntity chaos) {
            chaos.forget(item.forgetTicks());
            Compat.message(player,
                    Component.translatable("message.telnevio.amnestic_dart_hit")
                            .withStyle(ChatFormatting.AQUA), true);
            return chaos;
        }
        return null;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, TooltipDisplay display, Consumer<Component> out, TooltipFlag adv) {
        List<Component> tooltip = new TooltipList(out);
        tooltip.add(Component.translatable("tooltip.telnevio.amnestic_"
                + Character.toLowerCase(grade)).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.telnevio.amnestic_dart")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}

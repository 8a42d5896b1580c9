/*
 * Captures and releases SCP entities through one string data component on the stack.
 * Right-clicking a capturable entity checks fullness, health and stun, then seal writes the record
 * and removes the entity. Using the full capsule on a block calls release, which clears the
 * record, recreates the entity beside the clicked face and restores its health. sealedType and
 * threat parse the same record to drive the tooltip, and isFull drives the glint and every
 * full/empty branch.
 */
package com.telnevio.item;

import com.telnevio.Compat;
import com.telnevio.compat.TooltipList;
import com.telnevio.entity.FriendlyScpEntity;
import com.telnevio.entity.ScpEntity;
import com.telnevio.registry.ModDataComponents;
import com.telnevio.system.Stun;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;

import org.jetbrains.annotations.Nullable;

/**
 * Containment capsule: seals one weakened SCP entity into the item and releases it where the
 * capsule is used on a block.
 *
 * <p>Contents are stored as {@code typeId|health|maxHealth}, empty string when void.</p>
 */
public class ContainmentCapsuleItem extends Item {
    /** Health fraction at or below which a capsule can seal a living SCP. */
    public static final float CAPTURE_HEALTH = 0.35f;

    public ContainmentCapsuleItem(Properties props) {
        super(props.stacksTo(1));
    }

    public static String contents(ItemStack stack) {
        return ModDataComponents.capsule(stack);
    }

    public static boolean isFull(ItemStack stack) {
        return stack.getItem() instanceof ContainmentCapsuleItem && !contents(stack).isEmpty();
    }

    /** Entity type sealed inside, or null when void. */
    @Nullable
    public static EntityType<?> sealedType(ItemStack stack) {
        String contents = contents(stack);
        if (contents.isEmpty()) return null;
        // The pipe is escaped because split takes a regex. A malformed id makes tryParse return
        // null, and an unregistered one makes getOptional empty. Both are treated as void.
        Identifier id = Identifier.tryParse(contents.split("\\|")[0]);
        return id == null ? null : BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
    }

    /** Threat class 0 (safe), 1 (euclid), 2 (keter) from the sealed entity's max health. */
    public static int threat(ItemStack stack) {
        String contents = contents(stack);
        // Empty contents split to a single empty element, so the max falls back to 40 and the
        // class is 0.
        String[] parts = contents.split("\\|");
        float max = parts.length > 2 ? parseFloat(parts[2]) : 40f;
        // For example, a max health of 100 gives class 1 and 150 gives class 2. An unparseable max
        // parses to 0, giving class 0.
        return max >= 150f ? 2 : max >= 50f ? 1 : 0;
    }

    private static float parseFloat(String s) {
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException ignored) {
            // Bad numbers read as 0 so a corrupt record never throws during tooltip or release.
            return 0f;
        }
    }

    /** True when {@code target} is an SCP entity that a capsule can hold. */
    public static boolean capturable(LivingEntity target) {
        return target instanceof ScpEntity || target instanceof FriendlyScpEntity;
    }

    /** Seal {@code target} into {@code stack}; consumes the entity. Returns success. */
    public static boolean seal(ItemStack stack, LivingEntity target) {
        // All checks run before anything is written, so a full capsule is never overwritten and a
        // dead target is never stored.
        if (!capturable(target) || isFull(stack) || !target.isAlive()) return false;
        String id = EntityType.getKey(target.getType()).toString();
        // Float concatenation keeps decimals. For example, health 7.5 of 40 is stored as
        // id|7.5|40.0.
        ModDataComponents.setCapsule(stack, id + "|" + target.getHealth() + "|" + target.getMaxHealth());
        if (target.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.REVERSE_PORTAL, target.getX(),
                    target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                    40, target.getBbWidth() * 0.5, target.getBbHeight() * 0.4, target.getBbWidth() * 0.5, 0.05);
            sl.playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1f, 1.6f);
        }
        // Discarded only after the particles and sound, which read the target's position and size.
        target.discard();
        return true;
    }

    /** Release the sealed SCP at {@code pos}. Clears the capsule. Returns the spawned entity. */
    @Nullable
    public static Entity release(ItemStack stack, ServerLevel level, BlockPos pos, boolean breach) {
        String contents = contents(stack);
        EntityType<?> type = sealedType(stack);
        // The record is cleared before the type check, so an unresolvable type empties the capsule
        // and returns null.
        ModDataComponents.setCapsule(stack, "");
        if (type == null) return null;
        Entity entity = Compat.create(type, level);
        if (entity == null) return null;
        // Centred on the block's X and Z with a random yaw in [0, 360).
        Compat.moveTo(entity, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                level.getRandom().nextFloat() * 360f, 0f);
        String[] parts = contents.split("\\|");
        if (entity instanceof LivingEntity living && parts.length > 1) {
            // Health is floored at 1 so a zero or unparseable value never spawns a dead entity.
            living.setHealth(Math.max(1f, parseFloat(parts[1])));
        }
        if (entity instanceof ScpEntity scp && !breach) {
            scp.setHome(pos); // outside a breach, the release site becomes its home
        }
        // Added only after position, health and home are set.
        level.addFreshEntity(entity);
        level.sendParticles(ParticleTypes.PORTAL, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                50, 0.5, 0.8, 0.5, 0.3);
        level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1f, 1.4f);
        return entity;
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // PASS lets other interactions run on entities a capsule cannot hold.
        if (!capturable(target)) return InteractionResult.PASS;
        if (!player.level().isClientSide()) {
            ItemStack held = player.getItemInHand(hand);
            if (isFull(held)) {
                Compat.message(player, Component.translatable("message.telnevio.capsule.full")
                        .withStyle(ChatFormatting.GRAY), true);
            } else if (!player.getAbilities().instabuild
                    && target.getHealth() > target.getMaxHealth() * CAPTURE_HEALTH
                    && !Stun.isStunned(target)) {
                Compat.message(player, Component.translatable("message.telnevio.capsule.too_strong")
                        .withStyle(ChatFormatting.RED), true);
            } else {
                // The name is taken before seal discards the target.
                Component name = target.getDisplayName();
                // seal can still refuse, for example if the target already died, and then no
                // message is sent.
                if (seal(held, target)) {
                    Compat.message(player, Component.translatable("message.telnevio.capsule.sealed", name)
                            .withStyle(ChatFormatting.GREEN), true);
                }
            }
        }
        return Compat.success(player.level().isClientSide());
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        ItemStack stack = ctx.getItemInHand();
        // An empty capsule passes so the clicked block's own use still happens.
        if (!isFull(stack)) return InteractionResult.PASS;
        if (ctx.getLevel() instanceof ServerLevel sl) {
            // Spawns in the block next to the clicked face, not inside the clicked block.
            BlockPos at = ctx.getClickedPos().relative(ctx.getClickedFace());
            Entity released = release(stack, sl, at, false);
            // UseOnContext may carry no player, so the message is skipped then.
            if (released != null && ctx.getPlayer() != null) {
                Compat.message(ctx.getPlayer(), Component.translatable("message.telnevio.capsule.released",
                        released.getDisplayName()).withStyle(ChatFormatting.YELLOW), true);
            }
        }
        return Compat.success(ctx.getLevel().isClientSide());
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Full capsules get the enchantment glint.
        return isFull(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, TooltipDisplay display, Consumer<Component> out, TooltipFlag adv) {
        List<Component> tooltip = new TooltipList(out);
        EntityType<?> type = sealedType(stack);
        if (type == null) {
            tooltip.add(Component.translatable("tooltip.telnevio.capsule.empty").withStyle(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.translatable("tooltip.telnevio.capsule.holds", type.getDescription())
                    .withStyle(ChatFormatting.GOLD));
            int threat = threat(stack);
            // The threat value 0, 1 or 2 is appended to pick the translation key and matching
            // colour.
            tooltip.add(Component.translatable("tooltip.telnevio.capsule.class" + threat)
                    .withStyle(threat == 2 ? ChatFormatting.DARK_RED
                            : threat == 1 ? ChatFormatting.YELLOW : ChatFormatting.GREEN));
            tooltip.add(Component.translatable("tooltip.telnevio.capsule.release").withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}

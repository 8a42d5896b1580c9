/*
 * Implements one item class whose behaviour is chosen by a Kind fixed at construction, covering
 * right-click actions, a timed drink-or-eat path, a block-scrubbing path and tooltips. On the
 * server, use dispatches through a switch to an action helper, which applies effects, sounds,
 * particles and a translated message, and returns a cooldown in ticks that use hands to
 * Compat.cooldown. SCP207, SCP458 and SCP109 instead start a 32-tick use and take effect in
 * finishUsingItem. SCP063 acts only through useOn on a clicked block. Several helpers are public
 * static and take a level and player or entity, so they do not depend on the stack in hand.
 */
package com.telnevio.item;

import com.telnevio.Compat;
import com.telnevio.compat.TooltipList;
import com.telnevio.entity.Scp662Entity;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModItems;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.SanitySystem;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The anomalous objects. One item class, told apart by its {@link Kind}; most of them are a
 * right-click with a cooldown and a message.
 */
public class ScpObjectItem extends Item {

    /**
     * Each item instance carries one constant. use, getUseAnimation, getUseDuration, useOn,
     * interactLivingEntity and finishUsingItem branch on it, and the tooltip key is its name in
     * lower case.
     */
    public enum Kind {
        SCP207, SCP268, SCP1025, SCP018, SCP714, SCP427, SCP1853,
        SCP063, SCP458, SCP662, SCP504, SCP178, SCP109, SCP035, SCP2295,
        SCP963, SCP1123, SCP513, SCP860, SCP244
    }

    /**
     * Set only in the constructor, so an instance always acts as one kind; carry035 reads this
     * field on the stacks it scans.
     */
    private final Kind kind;

    /**
     * In ticks: at 20 per second, 6000 is five minutes between saves; revive963 applies it after a
     * save fires.
     */
    public static final int SCP963_COOLDOWN = 6000;

    public ScpObjectItem(Kind kind, Properties properties) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Needed only by SCP1853 and SCP504, which consume one item from this stack.
        ItemStack stack = player.getItemInHand(hand);
        // SCP-063 is not used from the air — it is scrubbed on blocks.
        if (kind == Kind.SCP063) return InteractionResult.PASS;

        // Drinks and food go through the use-duration + finish pair.
        if (kind == Kind.SCP207 || kind == Kind.SCP458 || kind == Kind.SCP109) {
            // Only the animation starts here; the effect arrives in finishUsingItem once the 32
            // ticks from getUseDuration pass, so no cooldown is set on this path.
            return ItemUtils.startUsingInstantly(level, player, hand);
        }

        // Stays 0 on the client, where no action runs and no cooldown is applied.
        int cooldownTicks = 0;
        if (!level.isClientSide()) {
            // Each helper returns its wanted cooldown in ticks. SCP178 and SCP244 discard their
            // helpers' counts and yield fixed cooldowns of 300 and 400 instead.
            cooldownTicks = switch (kind) {
                case SCP268 -> act268(level, player);
                case SCP1025 -> act1025(level, player);
                case SCP018 -> act018(level, player);
                case SCP714 -> act714(level, player);
                case SCP1853 -> act1853(level, player, stack);
                case SCP662 -> ring662(level, player);
                // The hit-or-miss boolean picks the cooldown: 10 ticks on a hit, 20 on a miss.
                case SCP504 -> throw504(level, player, stack) ? 10 : 20;
                case SCP178 -> { look178(level, player); yield 300; }
                case SCP035 -> wear035(level, player);
                case SCP2295 -> sew2295(level, player);
                // The revive is not triggered by use — using it only shows a message.
                case SCP963 -> { message(player, "message.telnevio.scp963_hold", ChatFormatting.GRAY); yield 20; }
                case SCP1123 -> relive1123(level, player);
                case SCP513 -> ring513(level, player);
                case SCP860 -> unlock860(level, player);
                case SCP244 -> { open244(level, player); yield 400; }
                // With the current constants only SCP427 reaches this branch, since 063, 207, 458
                // and 109 return earlier; a new constant without its own case would also act like
                // SCP-427.
                default -> act427(level, player);
            };
            Compat.cooldown(player, this, cooldownTicks);
        }
        // Returned on both sides for every kind that gets here, even when the action missed or
        // found nothing.
        return InteractionResult.SUCCESS;
    }

    // ---------- Drinkables (SCP-207 / 458 / 109) ----------

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        // Only the three timed kinds animate; NONE for the rest matches their zero use duration.
        return kind == Kind.SCP207 || kind == Kind.SCP109 ? ItemUseAnimation.DRINK
                : kind == Kind.SCP458 ? ItemUseAnimation.EAT
                : ItemUseAnimation.NONE;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // For SCP207, SCP458 and SCP109 this is the tick count before finishUsingItem runs; other
        // kinds return 0 and never enter the held-use path.
        return kind == Kind.SCP207 || kind == Kind.SCP458 || kind == Kind.SCP109 ? 32 : 0;
    }

    // ---------- SCP-063 (brush) ----------

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Kinds other than the brush keep the default block interaction.
        if (kind != Kind.SCP063) {
            return super.useOn(context);
        }
        Level level = context.getLevel();
        // The block edit and the sound happen only on the server, and the sound plays only when
        // scrub063 reports the block gone, so air and unbreakable blocks stay silent.
        if (!level.isClientSide() && scrub063(level, context.getClickedPos())) {
            level.playSound(null, context.getClickedPos().getX() + 0.5,
                    context.getClickedPos().getY() + 0.5, context.getClickedPos().getZ() + 0.5,
                    SoundEvents.SAND_BREAK, SoundSource.PLAYERS, 1.0F, 1.2F);
        }
        // Success is reported for the brush whether or not a block was removed.
        return Compat.success(level.isClientSide());
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player,
                                                  LivingEntity target, InteractionHand hand) {
        if (kind == Kind.SCP063 && !player.level().isClientSide()) {
            // Living things are unaffected: flavour message only.
            message(player, "message.telnevio.scp063_living", ChatFormatting.GRAY);
        }
        // PASS for every kind, so no entity is changed here.
        return InteractionResult.PASS;
    }

    /** Removes a breakable block; returns whether it was removed. */
    public static boolean scrub063(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Unbreakable blocks (bedrock, barriers…) have hardness < 0 — they stay.
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0) {
            return false;
        }
        // Particles need a ServerLevel; on any other level the block is still removed below.
        if (level instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.POOF, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    6, 0.3, 0.3, 0.3, 0.01);
        }
        // With isMoving false the block is replaced by air or its fluid without the normal
        // breaking path, so no drops appear; the boolean result becomes this method's return
        // value.
        return level.removeBlock(pos, false);
    }

    // ---------- SCP-458 ----------

    /** Roll a flavour, hand over the food; the last flavour makes you sick. */
    public static int eat458(Player player) {
        // A value from 0 to 7; it picks the message key and, at 7, the sickness.
        int flavour = player.getRandom().nextInt(PIZZA_FLAVOURS);
        FoodData food = player.getFoodData();
        // Adds 5 food points capped at 20; the saturation line then reads this new level, so
        // saturation never exceeds food. Example: food 17, saturation 3 gives food 20, saturation
        // min(20, 7) = 7; food 2, saturation 5 gives food 7, saturation min(7, 9) = 7.
        food.setFoodLevel(Math.min(20, food.getFoodLevel() + 5));
        food.setSaturation(Math.min(food.getFoodLevel(), food.getSaturationLevel() + 4.0F));
        // Flavour 7 is hard-coded as the sick one, so one roll in eight adds 8 seconds of nausea
        // and the dark-green message.
        if (flavour == 7) {
            player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 20 * 8, 0));
        }
        message(player, "message.telnevio.scp458_" + flavour,
                flavour == 7 ? ChatFormatting.DARK_GREEN : ChatFormatting.GOLD);
        return flavour;
    }

    /**
     * Bound of the flavour roll, so keys scp458_0 to scp458_7 are looked up.
     */
    public static final int PIZZA_FLAVOURS = 8;

    // ---------- SCP-662 ----------

    private static int ring662(Level level, Player player) {
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 0.7F, 1.8F);
        // Spawns the bell-keeper in front of the ringer, bound to them.
        Scp662Entity keeper = Compat.create(ModEntities.SCP662.get(), level);
        // When Compat.create gives null nothing spawns, but the bell sound, the message and the
        // 400-tick cooldown still happen.
        if (keeper != null) {
            // The look vector's vertical part is dropped before normalizing, so the keeper stands
            // 1.5 blocks ahead at the player's feet height whatever the pitch.
            Vec3 ahead = player.position().add(player.getLookAngle().multiply(1, 0, 1)
                    .normalize().scale(1.5D));
            // Yaw plus 180 turns the keeper to face the player.
            Compat.moveTo(keeper, ahead.x, player.getY(), ahead.z, player.getYRot() + 180, 0);
            // The master is bound before addFreshEntity, so the entity joins the level already
            // bound.
            keeper.setMaster(player);
            level.addFreshEntity(keeper);
            if (level instanceof ServerLevel s) {
                s.sendParticles(ParticleTypes.POOF, ahead.x, player.getY() + 1, ahead.z,
                        16, 0.3, 0.6, 0.3, 0.02);
            }
        }
        message(player, "message.telnevio.scp662", ChatFormatting.GOLD);
        return 20 * 20;
    }

    // ---------- SCP-504 ----------

    /** Launches the nearest entity in the look direction (or, on a miss, the thrower). */
    public static boolean throw504(Level level, Player player, ItemStack stack) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        LivingEntity nearest = null;
        // The search box reaches 16 blocks along each axis, so its corners lie farther; this
        // starting bound of 17 drops those.
        double best = 17.0;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(16), e -> e != player && e.isAlive())) {
            Vec3 to = e.getBoundingBox().getCenter().subtract(eye);
            double dist = to.length();
            // A dot product of unit vectors above 0.93 keeps entities within about 21.6 degrees of
            // the look direction; among them the closest centre wins.
            if (dist < best && to.normalize().dot(look) > 0.93) {
                best = dist;
                nearest = e;
            }
        }
        // One item is consumed before the outcome is known, so a miss uses it up too.
        Compat.consume(stack, 1, player);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS, 1.0F, 0.6F);
        LivingEntity shoved = nearest != null ? nearest : player;
        Vec3 dir;
        if (nearest != null) {
            // Only the x and z of this vector are used below, so pitch weakens the shove: looking
            // level gives 2.4 horizontally, looking 45 degrees down about 1.7.
            dir = look.scale(2.4);
            // The actual hit: a straight impact (6 = 3 hearts).
            Compat.hurt(nearest,
                    player.damageSources().playerAttack(player), 6.0F);
        } else {
            // A negative scale pushes the thrower away from where they look.
            dir = look.scale(-1.6);
            // On a miss the thrower is pushed back and hurt.
            Compat.hurt(player, player.damageSources().magic(), 1.0F);
        }
        // dir's vertical part is replaced by a fixed 0.5 lift, added to the existing motion.
        shoved.setDeltaMovement(shoved.getDeltaMovement().add(dir.x, 0.5, dir.z));
        shoved.syncVelocity = true;
        if (level instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.ITEM_SLIME, shoved.getX(), shoved.getY(0.7),
                    shoved.getZ(), 20, 0.3, 0.3, 0.3, 0.1);
        }
        message(player, "message.telnevio.scp504_" + (nearest != null ? "hit" : "miss"),
                nearest != null ? ChatFormatting.GOLD : ChatFormatting.RED);
        // use turns this into a 10-tick cooldown on a hit, 20 on a miss.
        return nearest != null;
    }

    // ---------- SCP-178 ----------

    /** Makes every living creature within 32 blocks glow; monsters turn on the user. */
    public static int look178(Level level, Player player) {
        int seen = 0;
        // The area is an axis-aligned box grown 32 blocks on each side, so entities near its
        // corners, up to about 55 blocks away (32 times the square root of 3), are included.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(32), e -> e != player && e.isAlive())) {
            e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0));
            // Only Monster subclasses are retargeted; other creatures just glow.
            if (e instanceof Monster mob) {
                // They notice you.
                mob.setTarget(player);
            }
            seen++;
        }
        // The user gets 5 seconds of nausea even when nothing was found.
        player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 100, 0));
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 0.5F);
        message(player, "message.telnevio.scp178", ChatFormatting.LIGHT_PURPLE);
        // use discards this count and sets a fixed 300-tick cooldown.
        return seen;
    }

    // ---------- SCP-035 ----------

    /** Wearing the mask: strength and protection, paid for with wither, hunger and sanity. */
    public static int wear035(Level level, Player player) {
        // Amplifier 1 is Strength II; every effect here lasts 600 ticks, half the 1200-tick
        // cooldown returned below.
        player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 600, 1));
        player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 600, 0));
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 600, 0));
        player.addEffect(new MobEffectInstance(MobEffects.WITHER, 600, 0));
        player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 600, 1));
        if (player instanceof ServerPlayer sp) {
            // The shock applies only to server players; other Player instances still get every
            // effect.
            SanitySystem.shock(sp, 15);
        }
        if (level instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.SQUID_INK, player.getX(), player.getEyeY(), player.getZ(),
                    16, 0.25, 0.25, 0.25, 0.02);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.SCP035_DON.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F);
        message(player, "message.telnevio.scp035_worn", ChatFormatting.DARK_PURPLE);
        return 20 * 60;
    }

    // ---------- SCP-2295 ----------

    /** Instant heal, regeneration and removal of poison and wither. */
    public static int sew2295(Level level, Player player) {
        // 10 health points is five hearts.
        player.heal(10.0F);
        player.removeEffect(MobEffects.POISON);
        player.removeEffect(MobEffects.WITHER);
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 0));
        if (level instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.HEART, player.getX(), player.getEyeY(), player.getZ(),
                    6, 0.4, 0.3, 0.4, 0.02);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.SCP2295_STITCH.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F);
        message(player, "message.telnevio.scp2295", ChatFormatting.LIGHT_PURPLE);
        return 20 * 60;
    }

    // ---------- SCP-035 ambient whisper ----------

    /**
     * Random whisper while the mask sits in the inventory. Returns whether a whisper played.
     */
    public static boolean carry035(Player player) {
        // Roughly one call in 25 whispers.
        if (player.getRandom().nextInt(25) != 0) {
            // The roll runs first, so the inventory scan happens only on about one call in 25.
            return false;
        }
        // The first SCP-035 stack found plays one whisper and ends the scan, so carrying several
        // masks does not add whispers.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).getItem() instanceof ScpObjectItem obj
                    && obj.kind == Kind.SCP035) {
                Compat.notifySound(player, ModSounds.SCP035_WHISPER.get(),
                        SoundSource.HOSTILE, 0.7F, 1.0F);
                // The random suffix 0 to 3 picks one of four whisper lines.
                message(player, "message.telnevio.scp035_whisper_"
                        + player.getRandom().nextInt(4), ChatFormatting.DARK_PURPLE);
                return true;
            }
        }
        // With no mask in any slot there is no whisper, even after a passing roll.
        return false;
    }

    // ---------- SCP-109 (canteen) ----------

    /** Fire out, air refilled, a little food. */
    public static void drink109(LivingEntity entity) {
        // Fire and air apply to any LivingEntity; only players get the food part and the message.
        entity.clearFire();
        entity.setAirSupply(entity.getMaxAirSupply());
        if (entity instanceof Player player) {
            FoodData food = player.getFoodData();
            // One food point capped at 20, then saturation plus 1 capped at the new food level.
            food.setFoodLevel(Math.min(20, food.getFoodLevel() + 1));
            food.setSaturation(Math.min(food.getFoodLevel(), food.getSaturationLevel() + 1.0F));
        }
        message(entity, "message.telnevio.scp109", ChatFormatting.AQUA);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level,
                                     LivingEntity entity) {
        if (kind == Kind.SCP109) {
            if (!level.isClientSide()) {
                drink109(entity);
                level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        SoundEvents.GENERIC_DRINK,
                        SoundSource.PLAYERS, 0.8F, 1.1F);
                if (entity instanceof Player p) {
                    // Players get a 40-tick cooldown; the stack is returned unchanged.
                    Compat.cooldown(p, this, 40);
                }
            }
            return stack; // never consumed
        }
        if (kind == Kind.SCP458) {
            if (!level.isClientSide() && entity instanceof Player player) {
                // No cooldown is set, so another 32-tick use can start as soon as this one ends.
                eat458(player);
                level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        SoundEvents.PLAYER_BURP,
                        SoundSource.PLAYERS, 0.6F, 1.0F);
            }
            return stack; // the pizza is NOT consumed
        }
        // Reached by SCP207, the remaining kind with a use duration.
        if (!level.isClientSide()) {
            drink207(entity);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.GENERIC_DRINK,
                    SoundSource.PLAYERS, 0.8F, 0.9F);
        }
        // Runs on both sides, outside the server check that guards the effects.
        Compat.consume(stack, 1, entity);
        return stack;
    }

    /** Each bottle drunk while still sped up raises the dose; from dose 2 on it is an overdose. */
    public static void drink207(LivingEntity entity) {
        MobEffectInstance current = entity.getEffect(MobEffects.SPEED);
        int dose = current == null ? 0 : Math.min(3, current.getAmplifier() + 1);
        // Positive wave: 90 seconds of speed, a small haste bonus, and paid hunger.
        // Overdose: wither + nausea.
        entity.addEffect(new MobEffectInstance(MobEffects.SPEED, 20 * 90, dose));
        entity.addEffect(new MobEffectInstance(MobEffects.HASTE, 20 * 90, 0));
        // The hunger amplifier rises with the dose as well.
        entity.addEffect(new MobEffectInstance(MobEffects.HUNGER, 20 * 30, dose));
        if (dose >= 2) {
            // Wither lasts 5 seconds per dose above 1: dose 2 gives 100 ticks, dose 3 gives 200.
            entity.addEffect(new MobEffectInstance(MobEffects.WITHER, 20 * 5 * (dose - 1), 0));
            entity.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 20 * 10, 0));
        }
        message(entity, dose >= 2 ? "message.telnevio.scp207_overdose"
                        : "message.telnevio.scp207",
                dose >= 2 ? ChatFormatting.RED : ChatFormatting.GOLD);
    }

    // ---------- Actions ----------

    private static int act268(Level level, Player player) {
        // Invisibility alone does not clear existing aggro, so mobs targeting the player are reset.
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 20 * 30, 0, false, false));
        // Only mobs inside a box 32 blocks each way whose target is this player are cleared; the
        // invisibility above passes false for ambient and visible.
        for (Mob mob : level.getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(32), m -> m.getTarget() == player)) {
            mob.setTarget(null);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.WOOL_PLACE, SoundSource.PLAYERS, 1.0F, 0.8F);
        message(player, "message.telnevio.scp268", ChatFormatting.GRAY);
        // 1200 ticks, twice the 600-tick invisibility.
        return 20 * 60;
    }

    private static int act1025(Level level, Player player) {
        // A random page: six bad ones, two good ones.
        int page = player.getRandom().nextInt(8);
        // Pages 0 to 5 are harmful; 6 gives Regeneration II for 10 seconds and default, page 7,
        // Absorption II for 60 seconds.
        switch (page) {
            case 0 -> player.addEffect(new MobEffectInstance(MobEffects.POISON, 20 * 10, 0));
            case 1 -> player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 20 * 15, 0));
            case 2 -> player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 20 * 30, 0));
            case 3 -> player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 20 * 30, 1));
            case 4 -> player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 20 * 20, 1));
            case 5 -> player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 20 * 8, 0));
            case 6 -> player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 20 * 10, 1));
            default -> player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 20 * 60, 1));
        }
        // Bad pages cost sanity.
        if (player instanceof ServerPlayer sp && page < 6) {
            // Only harmful pages cost sanity, and only for server players.
            SanitySystem.addSanity(sp, -5.0F);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 1.0F);
        message(player, "message.telnevio.scp1025_" + page,
                page < 6 ? ChatFormatting.DARK_RED : ChatFormatting.GREEN);
        return 20 * 30;
    }

    private static int act018(Level level, Player player) {
        // Throw everything around you, small chance you bounce too.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(7), e -> e != player && e.isAlive())) {
            // The direction is flattened and normalized before scaling, so every target gets the
            // same 2.0 horizontal push whatever its distance, plus the 0.6 lift below.
            Vec3 out = target.position().subtract(player.position()).multiply(1, 0, 1).normalize().scale(2.0);
            target.setDeltaMovement(target.getDeltaMovement().add(out.x, 0.6, out.z));
            target.syncVelocity = true;
        }
        // One chance in four that the user is also thrown up by 1.1.
        if (player.getRandom().nextInt(4) == 0) {
            player.setDeltaMovement(player.getDeltaMovement().add(0, 1.1, 0));
            player.syncVelocity = true;
            message(player, "message.telnevio.scp018_self", ChatFormatting.RED);
        }
        if (level instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.CRIT, player.getX(), player.getY(1), player.getZ(),
                    40, 3, 1.5, 3, 0.6);
        }
        // Four bounce sounds with pitch stepping 1.4, 1.6, 1.8, 2.0.
        for (int i = 0; i < 4; i++) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.SLIME_JUMP, SoundSource.PLAYERS, 1.0F, 1.4F + 0.2F * i);
        }
        return 20 * 5;
    }

    // ---------- SCP-963 (death-save) ----------

    /**
     * If this player is alive at low health and carries 963 off-cooldown, heal them fully and
     * add regeneration and absorption at a sanity cost. Returns whether the save fired.
     */
    public static boolean revive963(ServerPlayer player) {
        // Fires only while alive at 4 health or less.
        if (!player.isAlive() || player.getHealth() > 4.0F) return false;
        // Any slot holding SCP-963 counts; it need not be held.
        if (!player.getInventory().contains(s -> s.is(
                ModItems.SCP963.get()))) return false;
        if (Compat.onCooldown(player, ModItems.SCP963.get())) return false;
        // Health is set straight to the maximum rather than healed by an amount.
        player.setHealth(player.getMaxHealth());
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 20 * 10, 1));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 20 * 60, 1));
        player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 20 * 8, 0));
        SanitySystem.addSanity(player, -15.0F);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.SCP963_WAKE.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F);
        // A ServerPlayer's level() is a ServerLevel, so no instanceof check is needed for
        // particles.
        player.level().sendParticles(ParticleTypes.SOUL, player.getX(), player.getY() + 1, player.getZ(),
                20, 0.4, 0.6, 0.4, 0.02);
        message(player, "message.telnevio.scp963", ChatFormatting.DARK_RED);
        // The cooldown check above runs before any healing, so a save on cooldown changes nothing.
        Compat.cooldown(player, ModItems.SCP963.get(), SCP963_COOLDOWN);
        return true;
    }

    // ---------- SCP-1123 ----------

    /** Reliving the memory: blinded and sick, then a minute of resistance and strength. */
    public static int relive1123(Level level, Player player) {
        // Blindness and nausea end well before the 60-second buffs.
        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 20 * 8, 0));
        player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 20 * 12, 0));
        player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 20 * 60, 0));
        player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 20 * 60, 0));
        if (player instanceof ServerPlayer sp) {
            SanitySystem.addSanity(sp, -20.0F);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.SCP1123_MEMORY.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F);
        // The random suffix 0 to 3 picks one of four memory lines.
        message(player, "message.telnevio.scp1123_" + player.getRandom().nextInt(4),
                ChatFormatting.DARK_RED);
        return 20 * 60;
    }

    // ---------- SCP-513 (bell) ----------

    /** Ringing the bell blinds, sickens and weakens the ringer and costs sanity. */
    public static int ring513(Level level, Player player) {
        // The same bell sound as SCP-662, played louder and lower.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 1.2F, 0.6F);
        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 20 * 3, 0));
        player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 20 * 10, 0));
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 20 * 30, 0));
        if (player instanceof ServerPlayer sp) {
            SanitySystem.addSanity(sp, -15.0F);
        }
        message(player, "message.telnevio.scp513", ChatFormatting.DARK_GRAY);
        return 20 * 30;
    }

    // ---------- SCP-860 ----------

    /** Blinks the user to the first free spot 2 to 8 blocks ahead in the facing direction. */
    public static int unlock860(Level level, Player player) {
        // Scan along the facing direction for the first free spot.
        for (int step = 2; step <= 8; step++) {
            // Minecraft's yaw convention: x falls with sin(yaw), z grows with cos(yaw). At yaw 0
            // the player faces +z, so step 2 tests the spot 2 blocks toward +z; at yaw 90 it tests
            // 2 blocks toward -x.
            double nx = player.getX() - Math.sin(Math.toRadians(player.getYRot())) * step;
            double nz = player.getZ() + Math.cos(Math.toRadians(player.getYRot())) * step;
            // Only the destination box at the same height is tested; blocks between the player and
            // the spot are not, so the blink can cross a wall.
            if (level.noCollision(player, player.getBoundingBox().move(
                    nx - player.getX(), 0, nz - player.getZ()))) {
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.8F, 0.7F);
                // The first free step wins, so the shortest jump is taken.
                player.teleportTo(nx, player.getY(), nz);
                player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 20 * 4, 0));
                message(player, "message.telnevio.scp860", ChatFormatting.BLUE);
                return 20 * 10;
            }
        }
        message(player, "message.telnevio.scp860_none", ChatFormatting.GRAY);
        // No free spot from 2 to 8 blocks: no move, and a 20-tick cooldown.
        return 20;
    }

    // ---------- SCP-244 ----------

    /** Freezes and slows every living entity within 6 blocks; returns how many were caught. */
    public static int open244(Level level, Player player) {
        int frozen = 0;
        // Unlike the other area helpers there is no alive filter; the player is skipped inside the
        // loop.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(6))) {
            if (e == player) continue;
            // max keeps a longer freeze already running; 300 only raises shorter ones.
            e.setTicksFrozen(Math.max(e.getTicksFrozen(), 300));
            // Amplifier 2 is Slowness III.
            e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 20 * 10, 2));
            frozen++;
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SNOW_BREAK, SoundSource.PLAYERS, 1.2F, 0.5F);
        message(player, "message.telnevio.scp244", ChatFormatting.AQUA);
        // use discards this count and sets a fixed 400-tick cooldown.
        return frozen;
    }

    // ---------- SCP-714 ----------

    private static int act714(Level level, Player player) {
        // The cures run before the ring's own slowness and fatigue are added.
        player.removeEffect(MobEffects.POISON);
        player.removeEffect(MobEffects.WITHER);
        player.removeEffect(MobEffects.NAUSEA);
        // Protection at the price of slowness and mining fatigue.
        player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 20 * 60, 0));
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 20 * 60, 0));
        player.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 20 * 60, 0));
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 0.7F);
        message(player, "message.telnevio.scp714", ChatFormatting.DARK_GREEN);
        return 20 * 60;
    }

    // ---------- SCP-1853 ----------

    private static int act1853(Level level, Player player, ItemStack stack) {
        // The effects apply before one item is taken from the stack in hand.
        take1853(player);
        Compat.consume(stack, 1, player);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.GENERIC_DRINK, SoundSource.PLAYERS, 0.6F, 1.4F);
        return 20 * 2;
    }

    /** Wave 1 always; wave 2 once you're hurt enough for the flask to notice. */
    public static void take1853(LivingEntity entity) {
        // Level II below 12 health (six hearts), else level I: health 11.5 gives Haste II and
        // Strength II, health 12 gives level I.
        int wave = entity.getHealth() < 12.0F ? 1 : 0;
        entity.addEffect(new MobEffectInstance(MobEffects.HASTE, 20 * 30, wave));
        entity.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 20 * 30, wave));
        message(entity, wave > 0 ? "message.telnevio.scp1853_strong"
                : "message.telnevio.scp1853", ChatFormatting.YELLOW);
    }

    // ---------- SCP-427 ----------

    /** Heal — but using it while regeneration is already at its peak brings sickness instead. */
    private static int act427(Level level, Player player) {
        MobEffectInstance regen = player.getEffect(MobEffects.REGENERATION);
        // Regeneration at amplifier 2 or higher, from any source, triggers the overuse branch.
        if (regen != null && regen.getAmplifier() >= 2) {
            // Overuse: troubles arrive instead of the heal.
            player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 20 * 30, 2));
            player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 20 * 15, 0));
            player.addEffect(new MobEffectInstance(MobEffects.WITHER, 20 * 5, 0));
            message(player, "message.telnevio.scp427_overuse", ChatFormatting.DARK_RED);
        } else {
            // Heals four hearts. A first use gives Regeneration II; a second while any
            // regeneration is active gives III; a third while III lasts hits the overuse branch.
            player.heal(8.0F);
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 20 * 15,
                    regen == null ? 1 : 2));
            message(player, "message.telnevio.scp427", ChatFormatting.AQUA);
        }
        if (level instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY(1), player.getZ(),
                    12, 0.4, 0.6, 0.4, 0.05);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 1.5F);
        // 200 ticks for either branch.
        return 20 * 10;
    }

    private static void message(LivingEntity entity, String key, ChatFormatting color) {
        // Non-player entities get no message, so the helpers that take a LivingEntity stay silent
        // for mobs.
        if (entity instanceof Player player) {
            Compat.message(player, Component.translatable(key).withStyle(color), true);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                 TooltipDisplay display,
                                 Consumer<Component> out,
                                 TooltipFlag flag) {
        // TooltipList wraps the output consumer so the line can be added through a List.
        List<Component> tooltip = new TooltipList(out);
        // For example, SCP1025 looks up "tooltip.telnevio.scp1025". Locale.ROOT keeps the case
        // mapping independent of the machine's default locale.
        tooltip.add(Component.translatable(
                "tooltip.telnevio." + kind.name().toLowerCase(Locale.ROOT))
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}

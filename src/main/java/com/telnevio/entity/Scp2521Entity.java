package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModEntities;
import com.telnevio.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * SCP-2521, which hunts players carrying texts about it — any item whose name or book text contains
 * "2521". It appears behind such a player, steals every such item on a hit and then vanishes. Without
 * a target carrying a text it vanishes after a while.
 */
public class Scp2521Entity extends ScpEntity {

    /**
     * Matched as a substring, so "Notes on SCP-2521" and "12521" both match.
     */
    public static final String NAME = "2521";
    /** one check in this many makes a 2521 notice a carrier */
    public static final int NOTICE_CHANCE = 40;
    /** ticks it lingers without a target still carrying a "2521" item before vanishing */
    private static final int PATIENCE = 20 * 20;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp2521.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp2521.walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.scp2521.attack");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp2521.death");

    private int idleTicks;

    public Scp2521Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Gives no experience when killed.
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 80)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 48)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ATTACK_DAMAGE, 2);
    }

    // --- detection ---
    /**
     * Is this stack about 2521? True when its display name or book text contains "2521".
     */
    public static boolean isAboutIt(ItemStack stack) {
        if (stack.isEmpty())
            return false;
        // Either the plain-text display name or the book text is enough to match.
        return stack.getHoverName().getString().contains(NAME)
                || Compat.bookText(stack).contains(NAME);
    }

    public static int textsCarried(Player player) {
        int n = 0;
        // Counts stacks, not items: a stack of three matching books counts as 1.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
            if (isAboutIt(player.getInventory().getItem(i)))
                n++;
        return n;
    }

    /** Strips every text about 2521 from the victim — returns how many it took. */
    public static int steal(Player player) {
        int taken = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (isAboutIt(player.getInventory().getItem(i))) {
                // The whole stack is removed, not a single item.
                player.getInventory().setItem(i, ItemStack.EMPTY);
                taken++;
            }
        }
        // The sound and message only play when something was actually taken.
        if (taken > 0) {
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    ModSounds.SCP2521_TAKE.get(), net.minecraft.sounds.SoundSource.HOSTILE, 1F, 1F);
            com.telnevio.Compat.message(player,
                    Component.translatable("message.telnevio.scp2521_take").withStyle(ChatFormatting.DARK_GRAY),
                    true);
        }
        return taken;
    }

    /**
     * Spawns a 2521 behind a player who carries a text about it, unless one is already within 64 blocks.
     * Without {@code force} it only happens on one check in {@link #NOTICE_CHANCE}.
     */
    public static Scp2521Entity notice(ServerPlayer player, boolean force) {
        // Uses the same creative and spectator exclusion as the target predicate.
        if (player.isCreative() || player.isSpectator() || textsCarried(player) == 0)
            return null;
        ServerLevel level = player.level();
        // The box grows by 64 on every side, a cube 128 blocks wide around the player. Any 2521
        // inside blocks a new spawn.
        if (!level.getEntitiesOfClass(Scp2521Entity.class, player.getBoundingBox().inflate(64)).isEmpty())
            return null;
        // The 1 in 40 roll (nextInt(40) == 0) comes after the other checks, so force only skips
        // the roll.
        if (!force && player.getRandom().nextInt(NOTICE_CHANCE) != 0)
            return null;
        // manifest a few metres behind the player, on solid ground with room to stand
        Vec3 behind = player.position().subtract(player.getLookAngle().multiply(1, 0, 1).normalize().scale(7));
        BlockPos spot = BlockPos.containing(behind);
        // Scans from 3 above down to 3 below; the first match wins, so the highest standable block
        // is preferred. With no match, the spot stays at the raw position behind the player.
        for (int i = 3; i >= -3; i--) {
            BlockPos c = spot.above(i);
            // Needs a collision shape underneath and three empty blocks: c, c+1 and c+2.
            if (!level.getBlockState(c.below()).getCollisionShape(level, c.below()).isEmpty()
                    && level.isEmptyBlock(c) && level.isEmptyBlock(c.above()) && level.isEmptyBlock(c.above(2))) {
                spot = c;
                break;
            }
        }
        Scp2521Entity e = Compat.create(ModEntities.SCP2521.get(), level);
        if (e == null)
            return null;
        // The +0.5 centres it on the block. Taking the player's yaw makes it face the player's
        // back.
        Compat.moveTo(e, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, player.getYRot(), 0);
        // The target is set before it is added, so the hunt starts on its first tick.
        e.setTarget(player);
        level.addFreshEntity(e);
        level.playSound(null, e.getX(), e.getY(), e.getZ(), ModSounds.SCP2521_WHISPER.get(),
                SoundSource.HOSTILE, 1F, 0.8F);
        return e;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.0, true));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // hunt whoever carries a text about it
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, 10, false, false,
                (p, l) -> p instanceof Player player && !player.isCreative() && !player.isSpectator()
                        && textsCarried(player) > 0));
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide() || isDeadOrDying())
            return;
        // keep hunting while the target still carries a text; otherwise vanish once patience runs out
        if (getTarget() instanceof Player p && textsCarried(p) > 0)
            idleTicks = 0;
        else if (++idleTicks > PATIENCE)
            vanish();
    }

    public void vanish() {
        if (level() instanceof ServerLevel sl)
            sl.sendParticles(ParticleTypes.SQUID_INK, getX(), getY() + 1.4, getZ(), 40, 0.3, 0.9, 0.3, 0.05);
        // discard removes it without dying, so the death animation and drops are skipped.
        discard();
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // The attack animation plays on every hit, including ones that steal.
        playTriggered("action", "attack");
        // a hit that takes any text ends the hunt
        if (target instanceof Player p && steal(p) > 0) {
            vanish();
            return true;
        }
        return super.doHurtTarget(level, target);
    }

    @Override
    public float sanityPressure() {
        return 1.0F;
    }

    @Override
    protected int deathDuration() {
        return 20;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return true; // despawn instead of lingering forever
    }

    // --- sounds ---
    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.SCP2521_WHISPER.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        return 160;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.SCP2521_WHISPER.get();
    }

    // --- animation ---
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "body", 4, state -> {
            // thenPlayAndHold keeps the last death frame while it is dying.
            if (isDeadOrDying())
                return state.setAndContinue(DEATH);
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK));
    }
}

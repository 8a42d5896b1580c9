/*
 * Implements a temporary servant mob that is summoned for one player, performs a single random
 * favor and then disappears. A caller must bind a player with setMaster before the first server
 * tick, because aiStep removes the servant as soon as it finds no master in the level. While the
 * master is present, aiStep turns the servant to face them and counts ticks in life. At tick 30 it
 * waves and calls the static serve, and from tick 90 it vanishes in a puff of particles. The
 * servant cannot be hurt and is not kept when far from players.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * SCP-662: a summoned servant. It looks at its master, waves, performs one
 * random service, and then vanishes.
 */
public class Scp662Entity extends FriendlyScpEntity {

    /** Number of services SCP-662 can perform. */
    public static final int SERVICES = 6;

    /** Ticks the summoned servant waits before performing its service. */
    public static final int SERVE_TICK = 30;
    /** Ticks it stays before vanishing. */
    public static final int LIFETIME = 90;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.staff.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.staff.walk");
    private static final RawAnimation WAVE = RawAnimation.begin().thenPlay("animation.staff.wave");

    /**
     * The UUID of the summoning player; null until setMaster is called.
     */
    @Nullable
    private UUID master;
    /**
     * Server ticks counted since the master was first found in this level; drives both the service
     * and the vanishing.
     */
    private int life;

    public Scp662Entity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20)
                .add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
    }

    /** Bind the servant to the player who summoned it. */
    public void setMaster(Player player) {
        this.master = player.getUUID();
    }

    // Invulnerable; may despawn when far from players and is never persistent.
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    /**
     * It may be removed when far from players and is not kept for persistence, so it is not meant
     * to outlast its short visit.
     */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return true; }

    @Override
    public boolean requiresCustomPersistence() { return false; }

    @Override
    public void aiStep() {
        super.aiStep();
        // All logic below runs only on the server.
        if (!(this.level() instanceof ServerLevel server)) return;
        Player owner = (this.master == null) ? null : server.getPlayerByUUID(this.master);
        // A missing master, whether never set or no longer in this level, ends the visit at once.
        if (owner == null) {
            vanish(server);
            return;
        }
        // Turns at most 30 degrees per tick toward the master on both axes.
        this.getLookControl().setLookAt(owner, 30f, 30f);
        this.life++;
        // The equality check makes the service happen exactly once. The else branch cannot fire on
        // that tick, since 30 is below 90.
        if (this.life == SERVE_TICK) {
            this.playTriggered("action", "wave");
            serve(owner, this.getRandom());
        } else if (this.life >= LIFETIME) {
            vanish(server);
        }
    }

    private void vanish(ServerLevel server) {
        server.sendParticles(ParticleTypes.POOF, this.getX(), this.getY(0.5), this.getZ(), 16, 0.3, 0.6, 0.3, 0.02);
        this.discard();
    }

    /**
     * Perform one of the six SCP-662 services for {@code player}. Returns the index
     * of the service used.
     */
    public static int serve(Player player, RandomSource random) {
        // Picks 0 to 5 uniformly. Index 5 reaches the default branch and spawns a chicken.
        int service = random.nextInt(SERVICES);
        switch (service) {
            case 0 -> give(player, new ItemStack(Items.COOKED_BEEF, 3));
            case 1 -> give(player, new ItemStack(Items.CAKE));
            // Heals 20 points, which fills a player at the default maximum of 20 health.
            case 2 -> player.heal(20f);
            case 3 -> give(player, new ItemStack(Items.GOLDEN_APPLE));
            case 4 -> give(player, new ItemStack(Items.HONEY_BOTTLE));
            default -> {
                Entity chicken = Compat.create(EntityTypes.CHICKEN, player.level());
                // Spawning is skipped if creation returns null, but the sound and message below
                // still play for index 5.
                if (chicken != null) {
                    Compat.moveTo(chicken, player.getX(), player.getY() + 1, player.getZ());
                    player.level().addFreshEntity(chicken);
                }
            }
        }
        // The same pickup sound plays for every service.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ITEM_PICKUP, SoundSource.NEUTRAL, 0.8f, 0.8f);
        // The message key ends with the service index. For example, the golden apple at index 3
        // shows "message.telnevio.scp662_3".
        Compat.message(player, Component.translatable("message.telnevio.scp662_" + service)
                .withStyle(ChatFormatting.GOLD), true);
        return service;
    }

    private static void give(Player player, ItemStack stack) {
        // If the inventory does not take the stack, it is dropped at the player.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "body", 5,
                state -> state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        // The "action" controller stays stopped until aiStep triggers "wave"; those names must
        // match the playTriggered call.
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("wave", WAVE));
    }
}

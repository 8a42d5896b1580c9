/*
 * A hostile mob that targets armed players and armed staff inside its territory and stuns what it
 * hits. isArmed and isWeapon decide who counts as armed, both for choosing targets and for the
 * once-per-second check in tick that drops a target no longer armed. Each landed melee hit calls
 * restrain, which applies a Stun for RESTRAIN_TICKS and starts a cooldown that tick counts down on
 * the server, so hits during that cooldown do not stun. Hits also fire a one-shot attack animation
 * beside the looping body animations.
 */
package com.telnevio.entity;

import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.item.E11Item;
import com.telnevio.item.TaserItem;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.Stun;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;

/**
 * SCP-912. Hunts armed players and armed {@link StaffEntity} staff inside its territory;
 * its hits restrain the target with a taser stun.
 */
public class Scp912Entity extends ScpEntity {
    /**
     * Stun length passed to Stun.apply.
     */
    public static final int RESTRAIN_TICKS = 50;
    /**
     * Ticks between stuns; hits during this time deal damage but do not stun.
     */
    public static final int RESTRAIN_COOLDOWN = 100;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp912.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp912.walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.scp912.attack");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp912.death");

    private int restrainCooldown;

    public Scp912Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 25;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 70.0)            // STATUS: 70 HP
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ARMOR, 14.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.ATTACK_DAMAGE, 6.0);
    }

    /** True if the entity is armed staff or holds a weapon in either hand. */
    public static boolean isArmed(LivingEntity entity) {
        if (entity instanceof ArmedStaffEntity) return true; // armed staff always count
        // Only the two hands are checked; armor and the rest of the inventory are ignored.
        return isWeapon(entity.getMainHandItem()) || isWeapon(entity.getOffhandItem());
    }

    public static boolean isWeapon(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.getItem() instanceof E11Item || stack.getItem() instanceof TaserItem) return true;
        // Bows and crossbows count through their shared item base class.
        if (stack.getItem() instanceof ProjectileWeaponItem) return true;
        // Other items match by the end of their description id: _sword and _axe catch every tier,
        // while .trident and .mace need the whole name; a pickaxe id ends in _pickaxe, so it does
        // not match _axe.
        String id = stack.getItem().getDescriptionId();
        return id.endsWith("_sword") || id.endsWith("_axe") || id.endsWith(".trident") || id.endsWith(".mace");
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win; there is no ranged goal, so all of its attacks are melee.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.1, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Attackers are targeted before the armed-player search, with no armed check.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Hunts armed players and armed staff inside its territory.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                (p, level) -> p instanceof Player player && isPrey(player) && isArmed(player) && isInTerritory(player)));
        // Staff rank below players and must also pass isAlive before being chosen.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, StaffEntity.class, 10, true, false,
                (e, level) -> e instanceof StaffEntity staff && staff.isAlive() && isArmed(staff) && isInTerritory(staff)));
    }

    /** Fire the taser: stuns the suspect, with sparks and a taser sound. */
    public boolean restrain(LivingEntity suspect) {
        // The cooldown is one counter for all suspects, so stunning one blocks stunning any other
        // for 100 ticks.
        if (this.restrainCooldown > 0 || !(this.level() instanceof ServerLevel server)) return false;
        this.restrainCooldown = RESTRAIN_COOLDOWN;
        // Applied whether or not the hit target is armed.
        Stun.apply(suspect, RESTRAIN_TICKS);
        // Sparks appear at half the suspect's bounding-box height.
        server.sendParticles(ParticleTypes.ELECTRIC_SPARK, suspect.getX(),
                suspect.getY() + suspect.getBbHeight() * 0.5, suspect.getZ(), 12, 0.3, 0.4, 0.3, 0.1);
        server.playSound(null, suspect.getX(), suspect.getY(), suspect.getZ(),
                ModSounds.SCP912_TASER.get(), SoundSource.HOSTILE, 1.0f, 1.0f);
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // Cooldown and target checks run only on the server and stop once the mob is dying.
        if (!this.level().isClientSide() && !isDeadOrDying()) {
            if (this.restrainCooldown > 0) this.restrainCooldown--;
            // Drop a target that is no longer armed, unless it was the last one to hurt 912.
            LivingEntity target = getTarget();
            // Checked once per second; a target chosen by the hurt-by goal may be unarmed, and it
            // is kept only while its getLastHurtMob is this entity.
            if (target != null && this.tickCount % 20 == 0 && !isArmed(target) && target.getLastHurtMob() != this) {
                this.setTarget(null);
            }
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            playTriggered("action", "attack");
            // The result of restrain is ignored, so the hit still counts when the cooldown blocks
            // the stun.
            if (target instanceof LivingEntity living) restrain(living);
        }
        return hit;
    }

    @Override public float sanityPressure() { return 0.4f; }
    @Override protected int deathDuration() { return 24; }

    @Override protected SoundEvent getAmbientSound() { return ModSounds.SCP912_RADIO.get(); } // radio static
    @Override public int getAmbientSoundInterval() { return 200; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return ModSounds.SCP912_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModSounds.SCP912_DEATH.get(); }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Picks death while dying, otherwise walk or idle by movement; 4 is the transition length.
        controllers.add(new AnimationController<>(this, "body", 4, state -> {
            if (isDeadOrDying()) return state.setAndContinue(DEATH);
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // Only the attack trigger is registered, fired from doHurtTarget.
        controllers.add(new AnimationController<Scp912Entity>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK));
    }
}

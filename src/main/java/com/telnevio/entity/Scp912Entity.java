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
     * A 50-tick stun against a 100-tick cooldown leaves a target at least 50 free ticks between
     * stuns, even while hit continually.
     */
    public static final int RESTRAIN_TICKS = 50;
    public static final int RESTRAIN_COOLDOWN = 100;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.scp912.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp912.walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.scp912.attack");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp912.death");

    private int restrainCooldown;

    public Scp912Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 25;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 70.0)            // STATUS: 70 HP
                .m_22268_(Attributes.f_22279_, 0.27)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22284_, 14.0)
                .m_22268_(Attributes.f_22278_, 0.6)
                .m_22268_(Attributes.f_22281_, 6.0);
    }

    /** True if the entity is armed staff or holds a weapon in either hand. */
    public static boolean isArmed(LivingEntity entity) {
        if (entity instanceof ArmedStaffEntity) return true; // armed staff always count
        return isWeapon(entity.m_21205_()) || isWeapon(entity.m_21206_());
    }

    public static boolean isWeapon(ItemStack stack) {
        // An empty stack never counts as a weapon.
        if (stack.m_41619_()) return false;
        if (stack.m_41720_() instanceof E11Item || stack.m_41720_() instanceof TaserItem) return true;
        if (stack.m_41720_() instanceof ProjectileWeaponItem) return true;
        // Other items are matched by the suffix of their description id:
        // "item.minecraft.iron_sword" and "item.minecraft.iron_axe" count,
        // "item.minecraft.iron_pickaxe" does not, since it ends in "kaxe", not "_axe".
        String id = stack.m_41720_().m_5524_();
        return id.endsWith("_sword") || id.endsWith("_axe") || id.endsWith(".trident") || id.endsWith(".mace");
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1.1, true));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Hunts armed players and armed staff inside its territory.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                p -> p instanceof Player player && isPrey(player) && isArmed(player) && isInTerritory(player)));
        // Staff rank below players and must also pass m_6084_ before being chosen.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, StaffEntity.class, 10, true, false,
                e -> e instanceof StaffEntity staff && staff.m_6084_() && isArmed(staff) && isInTerritory(staff)));
    }

    /** Fire the taser: stuns the suspect, with sparks and a taser sound. */
    public boolean restrain(LivingEntity suspect) {
        // Within the cooldown, or on a client, nothing happens and false is returned.
        if (this.restrainCooldown > 0 || !(this.m_9236_() instanceof ServerLevel server)) return false;
        this.restrainCooldown = RESTRAIN_COOLDOWN;
        Stun.apply(suspect, RESTRAIN_TICKS);
        // Sparks appear at the suspect's mid-height: its y plus half its height.
        server.m_8767_(ParticleTypes.f_175830_, suspect.m_20185_(),
                suspect.m_20186_() + suspect.m_20206_() * 0.5, suspect.m_20189_(), 12, 0.3, 0.4, 0.3, 0.1);
        server.m_6263_(null, suspect.m_20185_(), suspect.m_20186_(), suspect.m_20189_(),
                ModSounds.SCP912_TASER.get(), SoundSource.HOSTILE, 1.0f, 1.0f);
        return true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().m_5776_() && !m_21224_()) {
            if (this.restrainCooldown > 0) this.restrainCooldown--;
            // Drop a target that is no longer armed, unless it was the last one to hurt 912.
            LivingEntity target = m_5448_();
            // Checked once per second; a target chosen by the hurt-by goal may be unarmed, and it
            // is kept only while its m_21214_ is this entity.
            if (target != null && this.f_19797_ % 20 == 0 && !isArmed(target) && target.m_21214_() != this) {
                this.m_6710_(null);
            }
        }
    }

    @Override
    public boolean m_7327_(Entity target) {
        boolean hit = super.m_7327_(target);
        if (hit) {
            playTriggered("action", "attack");
            // Every landing melee hit tries to restrain; inside the cooldown the hit only deals
            // damage.
            if (target instanceof LivingEntity living) restrain(living);
        }
        return hit;
    }

    @Override public float sanityPressure() { return 0.4f; }
    @Override protected int deathDuration() { return 24; }

    @Override protected SoundEvent m_7515_() { return ModSounds.SCP912_RADIO.get(); } // radio static
    @Override public int m_8100_() { return 200; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return ModSounds.SCP912_HURT.get(); }
    @Override protected SoundEvent m_5592_() { return ModSounds.SCP912_DEATH.get(); }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "body", 4, state -> {
            if (m_21224_()) return state.setAndContinue(DEATH);
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // This controller never plays on its own; it runs only the attack fired through
        // playTriggered, whose name must match this key.
        controllers.add(new AnimationController<Scp912Entity>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK));
    }
}

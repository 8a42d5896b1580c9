package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.Nbt;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.SanitySystem;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * SCP-2006, a shape-shifter that disguises itself as other SCPs to scare players. When it sees its target
 * up close it takes a random disguise, shocks the player's sanity and makes them slow and nauseous. The
 * disguise drops after a while or when it gets hurt. It never deals melee damage.
 */
public class Scp2006Entity extends ScpEntity {

    /** Every form it can take — index 0 is its own form; the rest are disguises. */
    public static final String[] FORMS = { "scp2006", "scp049", "scp106", "scp939", "scp1471", "scp1499", "scp3199",
            "scp457" };

    /**
     * Synched so the client renders and animates the current disguise. It holds an index into
     * FORMS.
     */
    private static final EntityDataAccessor<Integer> FORM = SynchedEntityData.defineId(Scp2006Entity.class,
            EntityDataSerializers.INT);

    private static final RawAnimation SCARE = RawAnimation.begin().thenPlay("animation.scp2006.scare");
    /**
     * IDLE and WALK are indexed like FORMS. For example, index 1 gets "animation.scp049.idle" and
     * "animation.scp049.walk".
     */
    private static final RawAnimation[] IDLE = new RawAnimation[FORMS.length];
    private static final RawAnimation[] WALK = new RawAnimation[FORMS.length];
    static {
        for (int i = 0; i < FORMS.length; i++) {
            IDLE[i] = RawAnimation.begin().thenLoop("animation." + FORMS[i] + ".idle");
            WALK[i] = RawAnimation.begin().thenLoop("animation." + FORMS[i] + ".walk");
        }
    }

    /** ticks between two scares */
    public static final int SCARE_COOLDOWN = 200;
    /** ticks a disguise holds before it drops back to its own form */
    public static final int DISGUISE_TIME = 20 * 8;

    /**
     * Ticks until the next scare may happen; 0 means ready.
     */
    private int scareCooldown;
    /**
     * Ticks the current disguise has left. It only counts down while the form is not 0.
     */
    private int disguiseTicks;

    public Scp2006Entity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 80)
                .add(Attributes.MOVEMENT_SPEED, 0.26)
                .add(Attributes.FOLLOW_RANGE, 32)
                .add(Attributes.ATTACK_DAMAGE, 0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts in its own form, index 0.
        builder.define(FORM, 0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new SpookGoal());
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // targets players that are prey inside its territory
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, 10, false, false,
                (p, l) -> p instanceof Player player && isPrey(player) && isInTerritory(player)));
    }

    @Override
    public float sanityPressure() {
        return getForm() == 0 ? 0.3F : 1.5F; // a disguise weighs far more on sanity than its own form
    }

    public int getForm() {
        // The clamp keeps every FORMS, IDLE and WALK index valid, even for an out-of-range synched
        // value. For example, 9 reads as 7.
        return Mth.clamp(entityData.get(FORM), 0, FORMS.length - 1);
    }

    public void setForm(int form) {
        // Clamped on write as well, so setForm(-1) stores 0.
        entityData.set(FORM, Mth.clamp(form, 0, FORMS.length - 1));
    }

    public String getFormName() {
        return FORMS[getForm()];
    }

    public int getScareCooldown() {
        return scareCooldown;
    }

    @Override
    public void tick() {
        super.tick();
        // Cooldowns and the disguise only run on the server and while alive.
        if (level().isClientSide() || !isAlive())
            return;
        if (scareCooldown > 0)
            scareCooldown--;
        if (getForm() != 0) {
            // Pre-decrement: with DISGUISE_TIME 160, the disguise drops on the 160th tick, which
            // is 8 seconds.
            if (--disguiseTicks <= 0 || hurtTime > 0)
                dropTheAct(); // the disguise runs out or breaks when it gets hurt
        }
    }

    /** Takes a new disguise and scares the player with it. Returns the chosen form. */
    public int scare(Player player) {
        // nextInt(7) gives 0..6, so form is 1..7.
        int form = 1 + getRandom().nextInt(FORMS.length - 1); // never 0 — always a disguise
        // A repeat moves on to the next disguise and wraps within 1..7, never 0. For example, 3
        // becomes 4 and 7 becomes 1 + 7 % 7 = 1.
        if (form == getForm())
            form = 1 + form % (FORMS.length - 1);
        setForm(form);
        disguiseTicks = DISGUISE_TIME;
        scareCooldown = SCARE_COOLDOWN;
        playSound(ModSounds.SCP2006_SHIFT.get(), 1f, 1f);
        // Pitch varies between 0.9 and 1.1.
        playSound(ModSounds.SCP2006_SCARE.get(), 1.6f, 0.9f + getRandom().nextFloat() * 0.2f);
        getLookControl().setLookAt(player, 30f, 30f);
        // the scare itself: sanity shock, slowness and nausea, no damage
        if (player instanceof ServerPlayer sp)
            SanitySystem.shock(sp, 12F);
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 1));
        player.addEffect(new MobEffectInstance(Compat.nausea(), 80, 0));
        return form;
    }

    /** Drops the disguise and goes back to its own form. */
    public void dropTheAct() {
        // Sounds and the "scare" animation play only when a disguise actually ends. The counter is
        // reset either way.
        if (getForm() != 0) {
            setForm(0);
            playSound(ModSounds.SCP2006_SHIFT.get(), 0.8f, 1.3f);
            playSound(ModSounds.SCP2006_GIGGLE.get(), 1f, 1f);
            playTriggered("action", "scare");
        }
        disguiseTicks = 0;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        return false; // never deals melee damage
    }

    // --- sounds & foley ---
    @Override
    protected SoundEvent getAmbientSound() {
        // Silent while disguised.
        return getForm() == 0 ? ModSounds.SCP2006_GIGGLE.get() : null;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 240;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.SCP2006_SHIFT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.SCP2006_SHIFT.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Quiet borrowed step sound at volume 0.15, pitch 1.4 to 1.6.
        playSound(com.telnevio.registry.ModSounds.SCP049_STEP.get(), 0.15F, 1.4F + getRandom().nextFloat() * 0.2F);
    }

    // --- persistence ---
    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        // Nbt.write sits in finally, so the tag is written even if the superclass save throws; the
        // exception still propagates.
        CompoundTag tag = new CompoundTag();
        try {
            super.addAdditionalSaveData(output);
            tag.putInt("Form", getForm());
        } finally { Nbt.write(output, tag); }
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        CompoundTag tag = Nbt.read(input);
        super.readAdditionalSaveData(input);
        // Goes through setForm, so a saved out-of-range form is clamped. disguiseTicks is not saved,
        // so a reloaded disguise drops on the first server tick.
        setForm(Nbt.getInt(tag, "Form"));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Picks the per-form walk or idle loop, so the body changes as soon as FORM syncs.
        controllers.add(new AnimationController<>(this, "body", 5, state -> {
            int f = getForm();
            return state.setAndContinue(state.isMoving() ? WALK[f] : IDLE[f]);
        }));
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("scare", SCARE));
    }

    /** Follows the target, scares it when close and in sight, and keeps its distance between scares. */
    private class SpookGoal extends Goal {
        private int repath;

        SpookGoal() {
            // MOVE and LOOK make this goal exclusive with the lower-priority stroll and
            // look-around goals.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Runs only while the target selector holds a living player.
            return getTarget() instanceof Player p && p.isAlive();
        }

        @Override
        public void stop() {
            getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Ticking every tick keeps the repath countdown and the scare check at one-tick steps.
            return true;
        }

        @Override
        public void tick() {
            if (!(getTarget() instanceof Player target))
                return;
            getLookControl().setLookAt(target, 30f, 30f);
            double dist = distanceToSqr(target);
            // Squared distance: 8 * 8 = 64 means within 8 blocks.
            if (scareCooldown == 0 && dist < 8 * 8 && ScpVision.canSee(target, Scp2006Entity.this)) {
                scare(target);
                getNavigation().stop();
                return;
            }
            // Paths are recomputed only every 10 ticks.
            if (--repath <= 0) {
                repath = 10;
                // It chases when a scare is ready or the target is beyond 12 blocks (144 squared).
                // Otherwise it stands still.
                if (scareCooldown == 0 || dist > 12 * 12) {
                    getNavigation().moveTo(target, 1.1);
                } else {
                    getNavigation().stop(); // keep his distance between scares
                }
            }
        }
    }
}

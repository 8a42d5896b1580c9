/*
 * Runs an immobile egg on a server-side age counter that ends by replacing it with a newly spawned
 * SCP-3199. Each server tick while alive, tick increments age and plays a pulse every 60 ticks,
 * rising in pitch as the count nears 1200. At exactly 1200 it plays a hatch clip and sound, and
 * from 1220 it calls hatch. The age is saved as EggAge, so a reloaded egg resumes where it
 * stopped, and setAge lets other code move its progress.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.Nbt;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * SCP-3199 egg. Inert and immobile; after {@link #HATCH_TICKS} it plays its hatch animation and,
 * {@link #OPEN_TICKS} later, is replaced by a newly spawned SCP-3199.
 */
public class Scp3199EggEntity extends ScpEntity {
	private static final RawAnimation IDLE =
			RawAnimation.begin().thenLoop("animation.scp3199_egg.idle");
	private static final RawAnimation HATCH =
			RawAnimation.begin().thenPlayAndHold("animation.scp3199_egg.hatch");

	/**
	 * 60 × 20 = 1200 ticks.
	 */
	public static final int HATCH_TICKS = 60 * 20;
	public static final int OPEN_TICKS = 20; // crack animation time before the vessel discards

	/**
	 * Counted on the server only; it drives pulses, the hatch trigger and replacement.
	 */
	private int age;

	public Scp3199EggEntity(EntityType<? extends Monster> type, Level level) {
		super(type, level);
		this.xpReward = 3;
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 10.0)
				.add(Attributes.MOVEMENT_SPEED, 0.0)
				.add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
	}

	@Override
	protected void registerGoals() {} // inert — no AI at all until it hatches

	@Override
	public float sanityPressure() {
		return 0.2f;
	}

	@Override
	protected int flickerRadius() {
		return 0;
	}

	@Override
	protected int deathDuration() {
		return 10;
	}

	@Override
	public boolean isPushable() {
		return false; // an inert egg never budges
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	@Override
	public void tick() {
		super.tick();
		if (level().isClientSide() || !isAlive())
			return;
		age++;
		// Periodic pulse while gestating, rising in pitch as hatching nears
		if (age % 60 == 0 && age < HATCH_TICKS)
			playSound(com.telnevio.registry.ModSounds.SCP3199_EGG_PULSE.get(), 0.5f, 0.8f + (age / (float) HATCH_TICKS) * 0.4f);
		// Equality means an age set or loaded past 1200 skips the animation and sound but still
		// hatches.
		if (age == HATCH_TICKS) {
			playTriggered("action", "hatch");
			playSound(com.telnevio.registry.ModSounds.SCP3199_HATCH.get(), 1f, 1.0f);
		}
		if (age >= HATCH_TICKS + OPEN_TICKS)
			hatch();
	}

	/** Spawn SCP-3199 at the egg's position with the egg's home, then remove the egg. */
	public Scp3199Entity hatch() {
		Scp3199Entity born = Compat.create(com.telnevio.registry.ModEntities.SCP3199.get(), level());
		// If the spawn fails the egg is still discarded and null is returned.
		if (born != null) {
			Compat.moveTo(born, getX(), getY(), getZ(), getYRot(), 0);
			born.setHome(getHome());
			level().addFreshEntity(born);
		}
		// Discarding removes the egg, so later ticks cannot call hatch again.
		discard();
		return born;
	}

	@Override
	public void addAdditionalSaveData(ValueOutput output) {
		var nbt = new net.minecraft.nbt.CompoundTag();
		try {
			super.addAdditionalSaveData(output);
			nbt.putInt("EggAge", age);
		} finally { Nbt.write(output, nbt); }
	}

	@Override
	public void readAdditionalSaveData(ValueInput input) {
		var nbt = Nbt.read(input);
		super.readAdditionalSaveData(input);
		age = Nbt.getInt(nbt, "EggAge");
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return com.telnevio.registry.ModSounds.SCP3199_HATCH.get();
	}

	@Override
	protected SoundEvent getDeathSound() {
		return com.telnevio.registry.ModSounds.SCP3199_HATCH.get();
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController(this, "body", 0,
				state -> state.setAndContinue(IDLE)));
		// The hatch clip plays and then holds its last frame, so the shell stays open until the
		// egg is discarded.
		controllers.add(new AnimationController(this, "action", 0, state -> PlayState.STOP)
				.triggerableAnim("hatch", HATCH));
	}
}

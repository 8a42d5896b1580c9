package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.Nbt;
import com.telnevio.TelneVio;
import com.telnevio.ScpConfig;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.block.AbstractHeavyDoorBlock;
import com.telnevio.registry.ModSounds;
import com.telnevio.registry.ModTags;
import com.telnevio.system.Cctv;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * SCP-096 "The Shy Guy". Passive while docile; once a player looks at its FACE it screams and
 * hunts them down.
 *
 * <ul>
 *   <li>It acquires targets only through the gaze trigger (directly or via CCTV) or by being hurt.</li>
 *   <li>It can only be killed while docile.</li>
 * </ul>
 */
public class Scp096Entity extends ScpEntity {

	/**
	 * The ordinals are synced to clients and saved as "RageState", so reordering or inserting
	 * constants changes how existing saves load.
	 */
	public enum State { DOCILE, AGITATED, RAGE, CALMING }

	private static final EntityDataAccessor<Integer> STATE =
			SynchedEntityData.defineId(Scp096Entity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Boolean> CLIMBING =
			SynchedEntityData.defineId(Scp096Entity.class, EntityDataSerializers.BOOLEAN);

	private static final Identifier RAGE_SPEED_ID = TelneVio.id("scp096_rage");
	public static final int AGITATION_TICKS = 100; // 5 s of screaming before the rage begins
	public static final double GAZE_RANGE = 90;

	private static final RawAnimation CRY = RawAnimation.begin().thenLoop("animation.scp096.cry");
	private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.scp096.walk");
	private static final RawAnimation AGITATE = RawAnimation.begin().thenPlayAndHold("animation.scp096.agitated");
	private static final RawAnimation RUN = RawAnimation.begin().thenLoop("animation.scp096.run");
	private static final RawAnimation RAGE_IDLE = RawAnimation.begin().thenLoop("animation.scp096.rage_idle");
	private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.scp096.attack");
	private static final RawAnimation SMASH = RawAnimation.begin().thenPlay("animation.scp096.smash");
	private static final RawAnimation CLIMB = RawAnimation.begin().thenLoop("animation.scp096.climb");
	private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.scp096.death");

	/** Players (by UUID) who have triggered it and are being hunted. */
	private final Set<UUID> targets = new HashSet<>();
	private int stateTicks;
	private int attackCooldown;
	private int repathTicks;
	private int directTicks;
	/**
	 * MAX_VALUE makes the first measured distance always count as progress.
	 */
	private double lastTargetDist = Double.MAX_VALUE;
	private int noProgressTicks;
	private int screamCooldown;
	private int stepCooldown;
	private int smashAnimCooldown;

	public Scp096Entity(EntityType<? extends Monster> type, Level level) {
		super(type, level);
		this.xpReward = 80;
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 500)
				.add(Attributes.ARMOR, 10)
				.add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
				.add(Attributes.MOVEMENT_SPEED, 0.12)
				.add(Attributes.FOLLOW_RANGE, 72)
				// Base damage is unused for maul hits — the maul deals its damage directly.
				.add(Attributes.ATTACK_DAMAGE, 1000)
				.add(Attributes.STEP_HEIGHT, 1.25);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(STATE, State.DOCILE.ordinal());
		builder.define(CLIMBING, false);
	}

	@Override
	protected void registerGoals() {
		// No targeting or attack goals: the hunt is driven by the custom tick logic below.
		// The wander goals are GATED to the DOCILE state so they yield the moment it is agitated.
		goalSelector.addGoal(0, new FloatGoal(this));
		goalSelector.addGoal(5, new DocileGoal(new WaterAvoidingRandomStrollGoal(this, 0.55, 0.002f)));
		goalSelector.addGoal(6, new DocileGoal(new RandomLookAroundGoal(this)));
	}

	@Override
	public float sanityPressure() {
		return getState() == State.DOCILE ? 0.8f : 3.0f;
	}

	@Override
	public boolean isActiveThreat() {
		return getState() != State.DOCILE;
	}

	// == State =================================================================

	public State getState() {
		// The clamp turns an out-of-range synced value into the nearest valid state instead of an
		// index exception.
		return State.values()[Mth.clamp(entityData.get(STATE), 0, State.values().length - 1)];
	}

	private void setState(State state) {
		setState(state, false);
	}

	/** @param silent  skip the trigger sound when entering AGITATED (used when loading from NBT). */
	private void setState(State state, boolean silent) {
		// Re-entering the current state does nothing, so a second trigger while AGITATED neither
		// restarts the scream window nor replays the sound.
		if (state == getState()) return;
		entityData.set(STATE, state.ordinal());
		stateTicks = 0;

		AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
		if (speed != null) {
			// The modifier is removed before it is re-added, so it never stacks, and every state
			// except RAGE runs at base speed.
			Compat.removeModifier(speed, RAGE_SPEED_ID);
			if (state == State.RAGE) {
				// Extra speed while raging.
				Compat.addTransientModifier(speed, RAGE_SPEED_ID, 0.34);
			}
		}

		if (state == State.AGITATED) {
			getNavigation().stop();
			if (!silent) playSound(ModSounds.SCP096_TRIGGER.get(), 3.0f, 1.0f);
		}
	}

	public Set<UUID> getTargets() {
		return targets;
	}

	public void forget(UUID id) {
		targets.remove(id);
	}

	/** Adds the player as a target and agitates it if it is calm. */
	public void trigger(Player player) {
		if (!isPrey(player)) return;
		boolean added = targets.add(player.getUUID());
		// CALMING counts as calm here, so being seen again restarts the full agitation window.
		if (getState() == State.DOCILE || getState() == State.CALMING) {
			setState(State.AGITATED);
		} else if (added && getState() == State.RAGE) {
			playSound(ModSounds.SCP096_TRIGGER.get(), 2.0f, 1.1f);
		}
	}

	// == Brain =================================================================

	@Override
	protected void customServerAiStep(ServerLevel level) {
		super.customServerAiStep(level);
		stateTicks++;
		if (attackCooldown > 0) attackCooldown--;
		if (smashAnimCooldown > 0) smashAnimCooldown--;

		// Acquire targets only through its FACE.
		if (tickCount % 2 == 0) {
			for (Player player : level.players()) {
				// Already-tracked players are skipped, so the scan, which runs every 2 ticks,
				// triggers each player only once.
				if (!isPrey(player) || targets.contains(player.getUUID())) continue;
				if (ScpVision.isLookingAtHead(player, this, 0.42, GAZE_RANGE)) trigger(player);
			}
			// A player watching it through CCTV triggers it as well.
			Player watcher = Cctv.watcherOf(this, true);
			if (watcher != null && isPrey(watcher) && !targets.contains(watcher.getUUID()))
				trigger(watcher);
		}

		switch (getState()) {
			case DOCILE -> {
				setClimbing(false);
				// Ambling is handled by its DOCILE-gated goals.
			}
			case AGITATED -> {
				// Horizontal velocity is zeroed every tick so it screams in place, while vertical
				// motion like falling still applies.
				getNavigation().stop();
				setDeltaMovement(0, getDeltaMovement().y, 0);
				Player gazing = nearestTarget(level);
				if (gazing != null) getLookControl().setLookAt(gazing, 30, 30);
				// Scream in place until the agitation window ends, then rage.
				if (stateTicks % 40 == 1) {
					playSound(ModSounds.SCP096_SCREAM.get(), 3.5f, 0.95f + getRandom().nextFloat() * 0.1f);
				}
				if (stateTicks >= AGITATION_TICKS) setState(State.RAGE);
			}
			case RAGE -> tickRage(level);
			case CALMING -> {
				getNavigation().stop();
				setClimbing(false);
				// Wind-down before going back to docile.
				if (stateTicks > 80) setState(State.DOCILE);
			}
		}
	}

	private void tickRage(ServerLevel level) {
		pruneTargets(level);
		// Always chases the nearest remaining target.
		Player target = nearestTarget(level);
		if (target == null) {
			// No valid target is left: only now does it calm down.
			targets.clear();
			setClimbing(false);
			lastTargetDist = Double.MAX_VALUE;
			noProgressTicks = 0;
			setState(State.CALMING);
			return;
		}
		if (getTarget() != target) {
			lastTargetDist = Double.MAX_VALUE;
			noProgressTicks = 0;
		}
		setTarget(target);

		// Periodic screams while rampaging.
		if (--screamCooldown <= 0) {
			screamCooldown = 50;
			playSound(ModSounds.SCP096_SCREAM.get(), 4.0f, 1.0f + getRandom().nextFloat() * 0.1f);
		}

		double dist = distanceTo(target);
		if (dist < 2.2 && attackCooldown == 0) {
			maul(target);
			// Returning here skips pathing and smashing on the tick it mauls.
			return;
		}

		// === Breach pathing ===
		// If it stops closing the distance, or no path reaches the target, it abandons the path
		// for a while and steers straight at the target, smashing whatever is in the way.
		if (dist < lastTargetDist - 0.3) {
			lastTargetDist = dist;
			noProgressTicks = 0;
		} else if (++noProgressTicks > 25) {
			directTicks = 60;
			noProgressTicks = 0;
			lastTargetDist = dist;
		}
		if (directTicks > 0) {
			directTicks--;
			getNavigation().stop();
			getMoveControl().setWantedPosition(target.getX(), target.getY(), target.getZ(), 1.0);
		} else if (--repathTicks <= 0) {
			repathTicks = 15;
			Path path = getNavigation().createPath(target, 0);
			if (path != null && path.canReach()) {
				getNavigation().moveTo(path, 1.0);
			} else {
				// An unreachable path switches to 60 ticks of direct steering, which also enables
				// smashing.
				directTicks = 60;
			}
		}
		getLookControl().setLookAt(target, 60, 60);

		Vec3 dir = target.position().subtract(position());
		dir = new Vec3(dir.x, 0, dir.z);
		// This guards normalize() when the target is straight above or below and the horizontal
		// offset is about zero.
		if (dir.lengthSqr() > 1.0e-4) {
			dir = dir.normalize();
			// Break through when blocked or while steering straight at the target.
			if (horizontalCollision || directTicks > 0) {
				smashObstacles(level, dir);
			}
		}

		// Climbs when blocked and the target is above it.
		setClimbing(horizontalCollision && target.getY() > getY() + 0.5);

		// Footsteps on the ground while chasing.
		if (onGround() && getDeltaMovement().horizontalDistanceSqr() > 0.02 && --stepCooldown <= 0) {
			stepCooldown = 5;
			playSound(ModSounds.SCP096_STEP.get(), 1.4f, 0.9f + getRandom().nextFloat() * 0.2f);
		}
	}

	/**
	 * Breaks the blocks in its way and forces heavy doors open.
	 */
	private void smashObstacles(ServerLevel level, Vec3 dir) {
		// Sweep the bounding box slightly ahead in the chase direction.
		AABB box = getBoundingBox().expandTowards(dir.x * 0.9, 0, dir.z * 0.9).inflate(0.05, 0, 0.05);
		// The 0.05 offset keeps the sweep starting at the block level its feet occupy, so the
		// floor beneath it is not smashed.
		int minY = Mth.floor(getY() + 0.05);
		int maxY = Mth.floor(box.maxY + 0.2);
		boolean grief = ScpConfig.SCP096_BREAKS_BLOCKS.get() && Compat.canGrief(level, this);
		int budget = ScpConfig.SCP096_BLOCKS_PER_TICK.get();
		double maxHardness = ScpConfig.SCP096_MAX_HARDNESS.get();
		boolean smashed = false;
		for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(box.minX), minY, Mth.floor(box.minZ), Mth.floor(box.maxX), maxY, Mth.floor(box.maxZ))) {
			// Heavy doors count against the per-tick budget even when forceOpen returns false.
			if (budget <= 0) break;
			BlockState state = level.getBlockState(pos);
			// Blocks without collision, such as plants, never block movement, so they are skipped.
			if (state.isAir() || state.getCollisionShape(level, pos).isEmpty()) continue;
			// Doors are forced open even when block breaking is disabled by config or griefing
			// rules.
			if (state.getBlock() instanceof AbstractHeavyDoorBlock) {
				if (AbstractHeavyDoorBlock.forceOpen(level, pos, state)) playSound(ModSounds.DOOR_FORCED.get(), 3.0f, 1.0f);
				budget--;
				smashed = true;
				continue;
			}
			float hard = state.getDestroySpeed(level, pos);
			// A negative hardness marks an unbreakable block.
			if (!grief || state.is(ModTags.SCP_PROOF) || hard < 0 || hard > maxHardness) continue;
			// One in four broken blocks drops its item.
			level.destroyBlock(pos.immutable(), getRandom().nextInt(4) == 0, this);
			budget--;
			smashed = true;
		}
		// This limits the smash animation to at most once every 10 ticks.
		if (smashed && smashAnimCooldown <= 0) {
			smashAnimCooldown = 10;
			playTriggered("action", "smash");
		}
	}

	private void maul(Player target) {
		attackCooldown = 20;
		playTriggered("action", "attack");
		level().playSound(null, target.getX(), target.getY(), target.getZ(),
				ModSounds.SCP096_KILL.get(), SoundSource.HOSTILE, 2.0f, 1.0f);
		// Damage goes through the SCP-096 maul damage type rather than the attack attribute.
		Compat.hurt(target, Compat.damage(level(), ModTags.SCP096_MAUL, this), 1000.0f);
		// A killed target is dropped at once so the next nearest target is chased on the following
		// tick.
		if (!target.isAlive()) targets.remove(target.getUUID());
		Compat.swing(this);
	}

	private void pruneTargets(ServerLevel level) {
		targets.removeIf(uuid -> {
			Player player = level.getPlayerByUUID(uuid);
			return player == null || !isPrey(player);
		});
	}

	@Nullable
	private Player nearestTarget(ServerLevel level) {
		Player best = null;
		double bestDist = Double.MAX_VALUE;
		for (UUID uuid : targets) {
			Player player = level.getPlayerByUUID(uuid);
			if (player == null || !isPrey(player)) continue;
			double d = player.distanceToSqr(this);
			if (d < bestDist) { bestDist = d; best = player; }
		}
		return best;
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// Damage that bypasses invulnerability always goes through unchanged.
		if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return super.hurtServer(level, source, amount);
		Entity attacker = source.getEntity();
		if (attacker instanceof Player player && !level().isClientSide()) trigger(player);
		// It can only be killed while docile; otherwise damage never takes its last health point.
		if (getState() != State.DOCILE) {
			// Health is capped so it stays at 1 or more. For example, health 5 and damage 20 gives
			// 4, and health 1 or lower gives 0. Because trigger runs first, the prey player's hit
			// that agitates it is capped too.
			amount = Math.min(amount, Math.max(0f, getHealth() - 1f));
		}
		return super.hurtServer(level, source, amount);
	}

	@Override
	public void aiStep() {
		super.aiStep();
		// Slowly regenerates while docile.
		if (!level().isClientSide()
				&& getState() == State.DOCILE && tickCount % 20 == 0) {
			// This gives 2 health per second, so healing from 1 to 500 takes about 250 seconds.
			heal(2.0f);
		}
	}

	private void setClimbing(boolean climbing) {
		entityData.set(CLIMBING, climbing);
	}

	@Override
	public boolean onClimbable() {
		return entityData.get(CLIMBING) || super.onClimbable();
	}

	@Override
	protected int deathDuration() {
		return 34;
	}

	public int getMaxFallDistance() {
		// Raging lets it accept drops of up to 12 blocks, since fall damage is off in RAGE.
		return getState() == State.RAGE ? 12 : 3;
	}

	@Override
	public boolean causeFallDamage(double distance, float multiplier, DamageSource source) {
		// No fall damage while raging.
		return getState() != State.RAGE && super.causeFallDamage(distance, multiplier, source);
	}

	// == Sounds ================================================================

	@Override
	protected SoundEvent getAmbientSound() {
		return null; // its sounds are the scream/footstep triggers, not passive noise
	}

	// == Persistence & animation ==============================================

	@Override
	public void addAdditionalSaveData(ValueOutput output) {
		// The tag is created outside the try so the finally block always writes whatever was
		// collected, even if super throws.
		CompoundTag tag = new CompoundTag();
		try {
			super.addAdditionalSaveData(output);
			tag.putInt("RageState", getState().ordinal());
			tag.putInt("StateTicks", stateTicks);
			ListTag list = new ListTag();
			for (UUID uuid : targets) list.add(new IntArrayTag(UUIDUtil.uuidToIntArray(uuid)));
			tag.put("Targets", list);
		} finally {
			Nbt.write(output, tag);
		}
	}

	@Override
	public void readAdditionalSaveData(ValueInput input) {
		CompoundTag tag = Nbt.read(input);
		super.readAdditionalSaveData(input);
		// Clearing first keeps a reload from merging saved targets into the ones already held.
		targets.clear();
		// 11 is the NBT int-array tag type, which matches how the UUIDs are written.
		for (Tag entry : Nbt.getList(tag, "Targets", 11)) {
			targets.add(UUIDUtil.uuidFromIntArray(((IntArrayTag) entry).getAsIntArray()));
		}
		// This is silent so that loading an agitated entity does not replay the trigger sound.
		setState(State.values()[Mth.clamp(Nbt.getInt(tag, "RageState"), 0, State.values().length - 1)], true);
		// setState zeroes stateTicks, so the saved count must be restored after it.
		stateTicks = Nbt.getInt(tag, "StateTicks");
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// Death and climbing take priority over the state animations, and switching blends over 6
		// ticks.
		controllers.add(new AnimationController(this, "body", 6, state -> {
			if (isDeadOrDying()) return state.setAndContinue(DEATH);
			if (entityData.get(CLIMBING)) return state.setAndContinue(CLIMB);
			boolean moving = state.isMoving();
			return switch (getState()) {
				case DOCILE, CALMING -> state.setAndContinue(moving ? WALK : CRY);
				case AGITATED -> state.setAndContinue(AGITATE);
				case RAGE -> state.setAndContinue(moving ? RUN : RAGE_IDLE);
			};
		}));
		// This controller idles and plays only the triggered attack and smash animations.
		controllers.add(new AnimationController(this, "action", 0, state -> PlayState.STOP)
				.triggerableAnim("attack", ATTACK)
				.triggerableAnim("smash", SMASH));
	}

	/** Confines an innocent wander/gaze goal to the DOCILE state. */
	private final class DocileGoal extends Goal {
		private final Goal inner;

		DocileGoal(Goal inner) {
			this.inner = inner;
			// These flags replace the inner goal's own, so the wrapper claims both movement and
			// looking.
			setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		@Override public boolean canUse() { return getState() == State.DOCILE && inner.canUse(); }
		/**
		 * Checking the state here stops a stroll partway through as soon as it leaves DOCILE.
		 */
		@Override public boolean canContinueToUse() { return getState() == State.DOCILE && inner.canContinueToUse(); }
		@Override public void start() { inner.start(); }
		@Override public void stop() { inner.stop(); }
		@Override public void tick() { inner.tick(); }
	}
}

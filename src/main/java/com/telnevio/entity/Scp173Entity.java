/*
 * Drives a statue-like hunter that acts only on server ticks when nothing is watching it, moving
 * by direct position jumps rather than navigation-driven walking. Each tick customServerAiStep
 * decrements cooldowns, computes the observed flag from four watcher checks and syncs it, then
 * freezes, picks the nearest victim, breaks its neck in range, or advances a fixed budget along a
 * path. With no victim it hops along a short random path every few seconds. slideTo and snapNeck
 * share the pose seed, which clients read to choose a pose, and a synced observed flag. Most
 * damage is refused, and death is a custom crumble that removes the entity.
 */
package com.telnevio.entity;

import com.telnevio.Compat;
import com.telnevio.Nbt;
import com.telnevio.ScpConfig;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.PlayState;
import com.telnevio.anim.RawAnimation;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.Cctv;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * SCP-173. Only moves while no player, pod, armed staff or camera observes it; snaps the neck of a victim in
 * range that is not looking at it. Damage only gets through if it bypasses invulnerability, is an explosion,
 * or comes from a player's pickaxe.
 */
public class Scp173Entity extends ScpEntity {
	/**
	 * Random value synced to clients; it is rerolled during unseen movement and after each kill,
	 * and saved as PoseSeed.
	 */
	private static final net.minecraft.network.syncher.EntityDataAccessor<Integer> POSE_SEED =
			SynchedEntityData.defineId(Scp173Entity.class, EntityDataSerializers.INT);
	/**
	 * Defaults to true so a client treats the entity as watched until the server sends its first
	 * value.
	 */
	private static final net.minecraft.network.syncher.EntityDataAccessor<Boolean> OBSERVED =
			SynchedEntityData.defineId(Scp173Entity.class, EntityDataSerializers.BOOLEAN);

	public static final double OBSERVE_RANGE = 64.0;
	public static final double HUNT_RANGE = 48.0;

	public static final RawAnimation SNAP = RawAnimation.begin().thenPlay("animation.scp173.snap");

	private boolean observed;
	/**
	 * Starts true so the first unobserved tick after spawn or load takes the repath branch.
	 */
	private boolean wasObserved = true;
	@Nullable
	private java.util.UUID victimId;
	@Nullable
	private net.minecraft.world.level.pathfinder.Path path;
	private int repathTicks;
	private int killCooldown;
	private int scrapeCooldown;
	private int wanderCooldown = 100;
	/**
	 * Metres moved since last re-observed; it gates pose rerolls in slideTo.
	 */
	private double travelledUnseen;

	public Scp173Entity(EntityType<? extends Monster> type, Level level) {
		super(type, level);
		this.xpReward = 60;
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 250.0)
				.add(Attributes.ARMOR, 20.0)
				.add(Attributes.ARMOR_TOUGHNESS, 8.0)
				.add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
				.add(Attributes.MOVEMENT_SPEED, 0.3)
				.add(Attributes.FOLLOW_RANGE, HUNT_RANGE)
				.add(Attributes.ATTACK_DAMAGE, 1000.0)
				.add(Attributes.STEP_HEIGHT, 1.0);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(POSE_SEED, 0);
		builder.define(OBSERVED, true);
	}

	@Override
	protected void registerGoals() {
		// Custom frozen/creep logic in customServerAiStep; no vanilla goals.
	}

	@Override
	public float sanityPressure() {
		return 1.6f;
	}

	@Override
	public boolean isActiveThreat() {
		return victimId != null;
	}

	@Override
	protected void customServerAiStep(ServerLevel level) {
		super.customServerAiStep(level);
		if (killCooldown > 0) killCooldown--;
		if (scrapeCooldown > 0) scrapeCooldown--;

		// The checks short-circuit, so later watcher checks are skipped once an earlier one
		// reports a watcher.
		observed = ScpVision.isObservedByAnyPlayer(this, OBSERVE_RANGE)
				|| Scp131Entity.isWatchedByPod(this)
				|| ArmedStaffEntity.isWatchedByStaff(this)
				|| Cctv.isSeenByCamera(this);
		entityData.set(OBSERVED, observed);

		if (observed) {
			freeze();
			// A small total of 0.5 or less is kept, so short unseen moves add up across sightings:
			// 0.3 then 0.3 reaches 0.6 and allows pose rerolls.
			if (!wasObserved && travelledUnseen > 0.5) {
				// Just re-observed after moving: reset the distance travelled unseen.
				travelledUnseen = 0;
			}
			wasObserved = true;
			return;
		}
		if (wasObserved) {
			// First unobserved tick: force a repath.
			wasObserved = false;
			// A null path makes advanceTowards build a new one on this same tick, so a path from
			// before the freeze is not reused.
			path = null;
		}

		LivingEntity victim = findVictim(level);
		if (victim == null) {
			victimId = null;
			wander();
			return;
		}
		victimId = victim.getUUID();
		double dist = distanceTo(victim);
		// Both the kill range and the per-tick step come from ScpConfig, so they can change
		// without touching this code.
		if (dist <= ScpConfig.SCP173_KILL_RANGE.get() && killCooldown == 0
				&& !(victim instanceof Player p && ScpVision.canSee(p, this))) {
			snapNeck(victim); // never kills a player who is actually watching it
			return;
		}
		advanceTowards(victim, ScpConfig.SCP173_STEP.get());
	}

	@Nullable
	private LivingEntity findVictim(ServerLevel level) {
		LivingEntity best = null;
		// Starting at 48 squared, 2304, means only candidates strictly nearer than 48 blocks are
		// ever accepted.
		double bestDist = HUNT_RANGE * HUNT_RANGE;
		for (Player p : level.players()) {
			if (!isPrey(p)) continue;
			if (!isInTerritory(p)) continue;
			double d = p.distanceToSqr(this);
			if (d < bestDist) { bestDist = d; best = p; }
		}
		// The staff query box only inflates the bounding box by 48; the squared-distance test
		// still limits the result to the sphere.
		if (best == null) // players have absolute priority over staff
			for (StaffEntity s : level.getEntitiesOfClass(StaffEntity.class,
					getBoundingBox().inflate(HUNT_RANGE), LivingEntity::isAlive)) {
				double d = s.distanceToSqr(this);
				if (d < bestDist && isInTerritory(s)) { bestDist = d; best = s; }
			}
		return best;
	}

	/** Held in place: zero horizontal motion, head and body aligned to its yaw. */
	private void freeze() {
		Vec3 v = getDeltaMovement();
		// Upward and horizontal motion are cleared but falling is kept, so a frozen statue still
		// drops to the ground.
		setDeltaMovement(0, Math.min(0, v.y), 0);
		getNavigation().stop();
		setYHeadRot(getYRot());
		this.yBodyRot = getYRot();
	}

	/** Move up to {@code budget} blocks toward the victim along its path, with a short straight drift near contact. */
	private void advanceTowards(LivingEntity victim, double budget) {
		// Short-circuiting means repathTicks only counts down while a usable path exists, so a new
		// path is made every 8 calls or as soon as the old one ends.
		if (path == null || path.isDone() || --repathTicks <= 0) {
			path = getNavigation().createPath(victim, 1);
			repathTicks = 8;
		}
		Vec3 start = position();
		Vec3 pos = start;
		if (path != null) {
			// Budget is spent node by node. For example, with budget 1.0 and the next node 0.6
			// away, it jumps to that node with 0.4 left. If the following node is 1.0 away, it
			// then moves 0.4 of the way toward it and stops.
			while (budget > 0.001 && !path.isDone()) {
				Vec3 node = path.getNextEntityPos(this);
				Vec3 delta = node.subtract(pos);
				double len = delta.length();
				if (len <= budget) {
					pos = node;
					budget -= len;
					path.advance();
				} else {
					pos = pos.add(delta.scale(budget / len));
					budget = 0;
				}
			}
		}
		// Close to contact with budget left: drift horizontally straight at the victim if the way is clear
		double remaining = pos.distanceTo(victim.position());
		// The drift stops about one block short. With 3.0 blocks remaining and 0.5 budget it
		// drifts 0.5. With 1.5 remaining and budget 2 it drifts only 0.5.
		if (budget > 0.001 && remaining > 1.2 && remaining < 4.0 && level().noCollision(this,
				getBoundingBox().move(pos.subtract(start)).move(victim.position().subtract(pos).normalize().scale(Math.min(budget, remaining - 1.0))))) {
			Vec3 dir = victim.position().subtract(pos).normalize();
			pos = pos.add(dir.x * Math.min(budget, remaining - 1.0), 0.0, dir.z * Math.min(budget, remaining - 1.0));
		}
		slideTo(start, pos, victim.position());
	}

	/** Snap to the new position facing {@code lookAt}, reroll the pose now and then and play the scrape sound. */
	private void slideTo(Vec3 start, Vec3 pos, Vec3 lookAt) {
		double moved = pos.distanceTo(start);
		// Moves under 0.001 change nothing: no turn, no sound and no distance added.
		if (moved < 0.001) return;
		setPos(pos.x, pos.y, pos.z);
		setDeltaMovement(Vec3.ZERO);
		// Converts the atan2 angle to yaw by subtracting 90, so a target straight along +Z gives
		// atan2(1,0)=90 and a yaw of 0.
		float yaw = (float) (Mth.atan2(lookAt.z - pos.z, lookAt.x - pos.x) * Mth.RAD_TO_DEG) - 90f;
		setYRot(yaw);
		setYHeadRot(yaw);
		this.yBodyRot = yaw;
		travelledUnseen += moved;
		// Once past 0.5 metres unseen, each move has a one-in-three chance to reroll the pose.
		if (travelledUnseen > 0.5 && getRandom().nextInt(3) == 0)
			entityData.set(POSE_SEED, getRandom().nextInt());
		if (scrapeCooldown == 0) {
			// The scrape sound plays at most once every 6 to 11 ticks, because customServerAiStep
			// counts the cooldown down.
			scrapeCooldown = 6 + getRandom().nextInt(6);
			playSound(ModSounds.SCP173_SCRAPE.get(), 1.1f, 0.85f + getRandom().nextFloat() * 0.3f);
		}
	}

	/** No victim: every few seconds hop to a random nearby spot. */
	private void wander() {
		// Counts down only on unobserved ticks without a victim. The first hop waits 100 such
		// ticks, and later hops wait 120 to 359.
		if (--wanderCooldown > 0) return;
		wanderCooldown = 120 + getRandom().nextInt(240);
		net.minecraft.core.BlockPos target = blockPosition().offset(
				getRandom().nextInt(17) - 8, 0, getRandom().nextInt(17) - 8);
		net.minecraft.world.level.pathfinder.Path wanderPath = getNavigation().createPath(target, 0);
		// The cooldown has already been reset, so a failed path waits a full new interval before
		// the next try.
		if (wanderPath == null) return;
		Vec3 start = position();
		Vec3 end = start;
		// Follows at most 12 path nodes and jumps straight to the last one reached.
		for (int i = 0; !wanderPath.isDone() && i++ < 12; wanderPath.advance())
			end = wanderPath.getNextEntityPos(this);
		// Aiming at a point one look vector beyond the end keeps the current heading instead of
		// turning.
		slideTo(start, end, end.add(getLookAngle()));
	}

	private void snapNeck(LivingEntity victim) {
		Vec3 look = victim.getLookAngle();
		// Targets a spot 0.9 blocks behind the victim, opposite its horizontal look direction.
		Vec3 behind = victim.position().subtract(new Vec3(look.x, 0, look.z).normalize().scale(0.9));
		// The teleport is skipped when that spot collides, but the facing, sound and damage below
		// still happen from the current position.
		if (level().noCollision(this, getBoundingBox().move(behind.subtract(position()))))
			setPos(behind.x, victim.getY(), behind.z);
		float yaw = (float) (Mth.atan2(victim.getZ() - getZ(), victim.getX() - getX()) * Mth.RAD_TO_DEG) - 90f;
		setYRot(yaw);
		setYHeadRot(yaw);
		this.yBodyRot = yaw;
		// Plays the snap clip on the "action" controller set up in registerControllers.
		playTriggered("action", "snap");
		level().playSound(null, victim.getX(), victim.getEyeY(), victim.getZ(),
				ModSounds.SCP173_SNAP.get(), SoundSource.HOSTILE, 1.6f, 0.9f + getRandom().nextFloat() * 0.2f);
		var source = Compat.damage(level(), com.telnevio.registry.ModTags.NECK_SNAP, this);
		Compat.hurt(victim, source, 1_000f);
		// 30 ticks must pass before the next snap, since customServerAiStep counts this down.
		killCooldown = 30;
		entityData.set(POSE_SEED, getRandom().nextInt()); // fresh pose after the snap
	}

	/** Only invulnerability-bypassing damage, explosions and pickaxe hits get through; the rest clinks off. */
	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		if (source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)
				|| source.is(net.minecraft.tags.DamageTypeTags.IS_EXPLOSION))
			return super.hurtServer(level, source, amount);
		// Only the direct attacker is checked, so a projectile shot by a player holding a pickaxe
		// does not qualify.
		if (source.getDirectEntity() instanceof Player player
				&& player.getMainHandItem().is(ItemTags.PICKAXES)) {
			if (level() instanceof ServerLevel sl)
				sl.sendParticles(new net.minecraft.core.particles.BlockParticleOption(ParticleTypes.BLOCK,
						Blocks.CONCRETE.pick(net.minecraft.world.item.DyeColor.GRAY).defaultBlockState()),
						getX(), getY(1.0), getZ(), 12, 0.25, 0.4, 0.25, 0.1);
			return super.hurtServer(level, source, amount);
		}
		// Rejected fall damage is silent; any other rejected hit plays a stone clink.
		if (!source.is(net.minecraft.tags.DamageTypeTags.IS_FALL))
			playSound(net.minecraft.sounds.SoundEvents.STONE_HIT, 1f, 0.6f);
		// Returning false reports that the damage was not applied.
		return false;
	}

	// Stone statue: cannot be pushed by entities or fluids.
	@Override public boolean isPushable() { return false; }
	@Override public void push(double x, double y, double z) {}
	@Override public boolean isPushedByFluid() { return false; }

	// Body always follows its yaw; client interpolation completes in a single step.
	@Override protected void tickHeadTurn(float yRot) { this.yBodyRot = getYRot(); }
	@Override protected net.minecraft.world.entity.InterpolationHandler createInterpolationHandler() {
		// Interpolating in a single step makes clients jump to each new position, matching the
		// teleport-style movement.
		return net.minecraft.world.entity.LinearInterpolationHandler.create(this, 1);
	}
	@Override public void lerpHeadTo(float yaw, int pitch) { super.lerpHeadTo(yaw, 1); }

	@Override protected SoundEvent getHurtSound(DamageSource s) { return net.minecraft.sounds.SoundEvents.STONE_HIT; }
	@Override protected SoundEvent getDeathSound() { return net.minecraft.sounds.SoundEvents.STONE_BREAK; }

	@Override
	protected void tickDeath() {
		this.deathTime++;
		// Particles spawn every other tick at a height that drops from the top to the base over 20
		// ticks, so the statue appears to crumble downward.
		if (level() instanceof ServerLevel sl && deathTime % 2 == 0)
			sl.sendParticles(new net.minecraft.core.particles.BlockParticleOption(ParticleTypes.BLOCK,
					Blocks.CONCRETE.pick(net.minecraft.world.item.DyeColor.GRAY).defaultBlockState()),
					getX(), getY(1.0 - deathTime / 20.0), getZ(), 20, 0.3, 0.3, 0.3, 0.05);
		// Removal happens only on the server, once, after 20 death ticks.
		if (this.deathTime >= 20 && !level().isClientSide() && !isRemoved()) {
			level().broadcastEntityEvent(this, (byte) 60);
			remove(net.minecraft.world.entity.Entity.RemovalReason.KILLED);
		}
	}

	public int getPoseSeed() { return entityData.get(POSE_SEED); }
	/**
	 * Clients read the synced flag; the server uses the field computed this tick.
	 */
	public boolean isObserved() { return level().isClientSide() ? entityData.get(OBSERVED) : observed; }

	@Override
	public void addAdditionalSaveData(ValueOutput output) {
		var nbt = new net.minecraft.nbt.CompoundTag();
		// The finally block writes the compound even if the superclass save throws, though
		// PoseSeed is then missing.
		try {
			super.addAdditionalSaveData(output);
			nbt.putInt("PoseSeed", getPoseSeed());
		} finally { Nbt.write(output, nbt); }
	}

	@Override
	public void readAdditionalSaveData(ValueInput input) {
		// The compound is read before the superclass load; the restored seed is then pushed into
		// synced data for clients.
		var nbt = Nbt.read(input);
		super.readAdditionalSaveData(input);
		entityData.set(POSE_SEED, Nbt.getInt(nbt, "PoseSeed"));
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// The "action" controller stays stopped until snapNeck triggers "snap".
		controllers.add(new AnimationController(this, "action", 0, state -> PlayState.STOP)
				.triggerableAnim("snap", SNAP));
	}
}

/*
 * Drives a door that moves on a delay. setOpen or a redstone edge picks a target and starts two
 * countdowns. serverTick applies the target to the door's parts through
 * HeavyDoorBlock.setPartsOpen when the switch countdown reaches zero, while the busy countdown
 * keeps isMoving true a little longer. The target and forced flag are synced to clients, where the
 * animation controller compares them with what it last showed to choose a resting loop or a
 * one-shot transition.
 */
package com.telnevio.block.entity;

import com.telnevio.Nbt;
import com.telnevio.anim.AnimatableInstanceCache;
import com.telnevio.anim.AnimatableManager;
import com.telnevio.anim.AnimationController;
import com.telnevio.anim.GeckoLibUtil;
import com.telnevio.anim.GeoBlockEntity;
import com.telnevio.anim.RawAnimation;
import com.telnevio.block.HeavyDoorBlock;
import com.telnevio.registry.ModBlockEntities;
import com.telnevio.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Holds the door's target state and timers. The server applies the open/closed state to the door's
 * parts once the switch timer runs out; the client picks between the resting pose and the open/close
 * animation.
 */
public class HeavyDoorBlockEntity extends BlockEntity implements GeoBlockEntity {

	// Timing (ticks) until the parts switch and until the door stops moving.
	public static final int OPEN_SWITCH_TICKS = 16;
	/**
	 * A forced opening switches after 4 ticks instead of 16, and stops moving after 10 instead of
	 * 26.
	 */
	public static final int FORCED_SWITCH_TICKS = 4;
	public static final int CLOSE_SWITCH_TICKS = 9;
	public static final int OPEN_BUSY_TICKS = 26;
	public static final int FORCED_BUSY_TICKS = 10;
	public static final int CLOSE_BUSY_TICKS = 18;

	// Animations to play.
	private static final RawAnimation OPEN = RawAnimation.begin().thenPlayAndHold("animation.heavy_door.open");
	private static final RawAnimation FORCE = RawAnimation.begin().thenPlayAndHold("animation.heavy_door.force_open");
	private static final RawAnimation CLOSE = RawAnimation.begin().thenPlayAndHold("animation.heavy_door.close");
	private static final RawAnimation OPENED = RawAnimation.begin().thenLoop("animation.heavy_door.opened");
	private static final RawAnimation CLOSED = RawAnimation.begin().thenLoop("animation.heavy_door.closed");

	/**
	 * Animation instance cache built for this entity and returned by getAnimatableInstanceCache.
	 */
	private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

	private boolean openTarget;
	private boolean forced;
	/**
	 * Last redstone input seen, kept so only changes act, and saved so a reload does not count as
	 * an edge.
	 */
	private boolean powered;
	/**
	 * Switch countdown; the parts change on the tick it goes from 1 to 0, and zero means nothing
	 * is pending.
	 */
	private int switchTicks;
	private int busyTicks;

	// Client-side: which state is showing, and whether it is shown as a resting pose instead of a transition.
	private Boolean shownOpen;
	private boolean restPose;

	public HeavyDoorBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.HEAVY_DOOR.get(), pos, state);
		// Starts from the block state's OPEN, so a fresh door already targets what it shows.
		this.openTarget = state.getValue(HeavyDoorBlock.OPEN);
	}

	public static void serverTick(Level level, BlockPos pos, BlockState state, HeavyDoorBlockEntity door) {
		if (door.busyTicks > 0) door.busyTicks--;
		// The guard keeps a zero counter from firing again. For example, a normal open sets 16, so
		// the parts open 16 ticks later and isMoving stays true until the busy count of 26 runs
		// out.
		if (door.switchTicks > 0 && --door.switchTicks == 0) {
			HeavyDoorBlock.setPartsOpen(level, pos, door.openTarget);
			door.setChanged();
		}
	}

	public boolean isOpenTarget() { return this.openTarget; }

	public boolean isForced() { return this.forced; }

	public boolean isMoving() { return this.busyTicks > 0 || this.switchTicks > 0; }

	/**
	 * (Re)targets the door, restarting the switch/busy timers, plays the matching sound and syncs
	 * clients. Returns false on the client, without a level, or if the door already has this target.
	 */
	public boolean setOpen(boolean open, boolean forced) {
		if (this.level == null || this.level.isClientSide() || open == this.openTarget) return false;
		this.openTarget = open;
		// Forced applies only to opening; closing always clears it.
		this.forced = open && forced;
		if (open) {
			// Retargeting mid-move restarts the countdowns. Closing 5 ticks into a normal open
			// resets switchTicks to 9, so the pending open is never applied and the parts close 9
			// ticks later.
			this.switchTicks = forced ? FORCED_SWITCH_TICKS : OPEN_SWITCH_TICKS;
			this.busyTicks = forced ? FORCED_BUSY_TICKS : OPEN_BUSY_TICKS;
		} else {
			this.switchTicks = CLOSE_SWITCH_TICKS;
			this.busyTicks = CLOSE_BUSY_TICKS;
		}
		// The sound comes from the block above the entity's position, at volume 1.6 and a pitch of
		// 0.95–1.05.
		BlockPos center = this.worldPosition.above();
		this.level.playSound(null, center,
			forced ? ModSounds.DOOR_FORCED.get() : open ? ModSounds.DOOR_OPEN.get() : ModSounds.DOOR_CLOSE.get(),
			SoundSource.BLOCKS, 1.6f, 0.95f + this.level.getRandom().nextFloat() * 0.1f);
		this.setChanged();
		// Flag 2 pushes the update tag, so clients' animation controllers see the new target.
		this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), 2);
		return true;
	}

	/** Redstone: a rising edge opens, a falling edge closes. */
	public void onRedstone(boolean nowPowered) {
		// Only edges act: repeated reports of the same power level are ignored.
		if (nowPowered == this.powered) return;
		this.powered = nowPowered;
		// The new power level is recorded even when setOpen declines, for example when the door
		// already has that target, so the next opposite edge still acts.
		this.setChanged();
		this.setOpen(nowPowered, false);
	}

	@Override
	protected void saveAdditional(ValueOutput scp_out) {
		CompoundTag tag = new CompoundTag();
		try {
			super.saveAdditional(scp_out);
			tag.putBoolean("OpenTarget", this.openTarget);
			tag.putBoolean("Forced", this.forced);
			tag.putBoolean("Powered", this.powered);
			tag.putInt("SwitchTicks", this.switchTicks);
		} finally {
			Nbt.write(scp_out, tag);
		}
	}

	@Override
	protected void loadAdditional(ValueInput scp_in) {
		CompoundTag tag = Nbt.read(scp_in);
		super.loadAdditional(scp_in);
		// Data without an OpenTarget key falls back to the block state's OPEN property.
		this.openTarget = tag.contains("OpenTarget") ? Nbt.getBoolean(tag, "OpenTarget")
			: this.getBlockState().getValue(HeavyDoorBlock.OPEN);
		this.forced = Nbt.getBoolean(tag, "Forced");
		this.powered = Nbt.getBoolean(tag, "Powered");
		this.switchTicks = Nbt.getInt(tag, "SwitchTicks");
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// Clients need only the target and forced flag for animation; timers and power stay
		// server-side.
		CompoundTag tag = new CompoundTag();
		tag.putBoolean("OpenTarget", this.openTarget);
		tag.putBoolean("Forced", this.forced);
		return tag;
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	// --- GeckoLib ---

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController(this, "door", 0, state -> {
			boolean open = this.openTarget;
			// The first evaluation shows the resting pose for the current target, so a door coming
			// into view does not replay its animation.
			if (this.shownOpen == null) {
				this.shownOpen = open;
				this.restPose = true;
			} else if (this.shownOpen != open) {
				this.shownOpen = open;
				this.restPose = false;
			}
			if (this.restPose) {
				return state.setAndContinue(open ? OPENED : CLOSED);
			}
			// FORCE plays only when opening with forced set; closing always uses CLOSE.
			return state.setAndContinue(open ? (this.forced ? FORCE : OPEN) : CLOSE);
		}));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.geoCache;
	}
}

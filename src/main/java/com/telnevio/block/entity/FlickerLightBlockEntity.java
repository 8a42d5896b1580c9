/*
 * Stands in for a light block during a flicker. begin stores the real block state and a duration.
 * serverTick then counts that duration down once per tick, switching the LIGHT property between
 * zero and the real block's light emission at random intervals, and puts the stored state back
 * when time runs out. Every ending path, plus server-side removal, reports to
 * LightFlicker.finished.
 */
package com.telnevio.block.entity;

import com.telnevio.Compat;
import com.telnevio.Nbt;
import com.telnevio.block.FlickerLightBlock;
import com.telnevio.registry.ModBlockEntities;
import com.telnevio.registry.ModSounds;
import com.telnevio.system.LightFlicker;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Holds the real light block (and how long the flicker lasts) while the light flickers.
 * The original state is synced to clients.
 */
public class FlickerLightBlockEntity extends BlockEntity {
	/**
	 * Air doubles as the "nothing stored" marker: serverTick removes the block while this is still
	 * air.
	 */
	private BlockState original = Blocks.AIR.defaultBlockState();
	/**
	 * Remaining flicker ticks, counted down once per server tick; saved with the stored state.
	 */
	private int ticksLeft;
	/** Ticks until the light state next toggles. */
	private int nextToggle;

	public FlickerLightBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.FLICKER_LIGHT.get(), pos, state);
	}

	/** The real block state restored once the flicker ends (air until `begin`). */
	public BlockState getOriginal() {
		return original;
	}

	/**
	 * Starts a flicker lasting duration ticks; with nextToggle at 2 the first on/off switch comes
	 * on the second tick. The flag-2 block update sends clients the update tag so they learn the
	 * stored state.
	 */
	public void begin(BlockState original, int duration) {
		this.original = original;
		this.ticksLeft = duration;
		this.nextToggle = 2;
		this.setChanged();
		if (this.level != null) {
			this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), 2);
		}
	}

	public static void serverTick(Level level, BlockPos pos, BlockState state, FlickerLightBlockEntity holder) {
		// A holder never given a state, or loaded as air, has nothing to restore, so the block is
		// simply removed.
		if (holder.original.isAir()) {
			LightFlicker.finished(level, pos);
			level.removeBlock(pos, false);
			return;
		}
		// Pre-decrement: with duration 1 the very first tick restores the original, so a flicker
		// lasts exactly duration ticks.
		if (--holder.ticksLeft <= 0) {
			LightFlicker.finished(level, pos);
			level.setBlock(pos, holder.original, Block.UPDATE_ALL);
			return;
		}
		// Toggle the light on/off at random intervals, sometimes with a flicker sound.
		if (--holder.nextToggle <= 0) {
			RandomSource random = level.getRandom();
			// LIGHT at 0 means currently dark, so this toggle turns it on to the original's
			// emission; a lit phase then lasts 3–6 ticks and a dark phase 5–14.
			boolean nowOn = state.getValue(FlickerLightBlock.LIGHT) == 0;
			int emission = holder.original.getLightEmission();
			holder.nextToggle = nowOn ? 3 + random.nextInt(4) : 5 + random.nextInt(10);
			// Updates clients without neighbour shape updates, since only the light level changes.
			level.setBlock(pos, state.setValue(FlickerLightBlock.LIGHT, nowOn ? emission : 0), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
			// One toggle in three plays the sound, at a pitch between 0.8 and 1.2.
			if (random.nextInt(3) == 0) {
				level.playSound(null, pos, ModSounds.LIGHT_FLICKER.get(), SoundSource.BLOCKS,
					0.35f, 0.8f + random.nextFloat() * 0.4f);
			}
		}
	}

	@Override
	public void setRemoved() {
		super.setRemoved();
		// Server only, so a holder removed any other way still reports the flicker as over.
		if (this.level != null && !this.level.isClientSide()) {
			LightFlicker.finished(this.level, this.worldPosition);
		}
	}

	@Override
	protected void saveAdditional(ValueOutput scp_out) {
		CompoundTag tag = new CompoundTag();
		// The tag is handed to Nbt.write in finally, so whatever was put before a failure is still
		// written.
		try {
			super.saveAdditional(scp_out);
			tag.put("Original", NbtUtils.writeBlockState(this.original));
			tag.putInt("TicksLeft", this.ticksLeft);
		} finally {
			Nbt.write(scp_out, tag);
		}
	}

	@Override
	protected void loadAdditional(ValueInput scp_in) {
		CompoundTag tag = Nbt.read(scp_in);
		super.loadAdditional(scp_in);
		this.original = NbtUtils.readBlockState(Compat.blockLookup(), Nbt.getCompound(tag, "Original"));
		this.ticksLeft = Nbt.getInt(tag, "TicksLeft");
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// Clients receive only the stored state; the timers stay server-side.
		CompoundTag tag = new CompoundTag();
		tag.put("Original", NbtUtils.writeBlockState(this.original));
		return tag;
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}
}

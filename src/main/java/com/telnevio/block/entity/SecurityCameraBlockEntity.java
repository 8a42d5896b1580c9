package com.telnevio.block.entity;

import com.telnevio.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Block entity for security cameras; it holds no data. */
public class SecurityCameraBlockEntity extends BlockEntity {
	/**
	 * Only links this position to the SECURITY_CAMERA type. Nothing is saved or synced.
	 */
	public SecurityCameraBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.SECURITY_CAMERA.get(), pos, state);
	}
}

/*
 * Registers three block entity types through Platform.register, each built by
 * Compat.blockEntityType from a constructor reference and its valid blocks. The suppliers call
 * ModBlocks get only when the deferred register runs, so those blocks must be registered by then.
 * The heavy door type covers the base door plus every entry in HEAVY_DOOR_COLORS, gathered into
 * one array.
 */
package com.telnevio.registry;

import com.telnevio.Compat;
import com.telnevio.block.entity.FlickerLightBlockEntity;
import com.telnevio.block.entity.HeavyDoorBlockEntity;
import com.telnevio.block.entity.SecurityCameraBlockEntity;
import com.telnevio.platform.Platform;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Block entities owned by the mod. */
public final class ModBlockEntities {

    // 重型门（含各颜色变体）的方块实体类型。
    public static final RegEntry<BlockEntityType<HeavyDoorBlockEntity>> HEAVY_DOOR =
            Platform.register(Registries.BLOCK_ENTITY_TYPE, "heavy_door", () -> Compat.blockEntityType(HeavyDoorBlockEntity::new,
                    java.util.stream.Stream.concat(java.util.stream.Stream.of(ModBlocks.HEAVY_DOOR), ModBlocks.HEAVY_DOOR_COLORS.stream())
                            .map(java.util.function.Supplier::get)
                            .toArray(net.minecraft.world.level.block.Block[]::new)));

    // 闪光灯（由 FlickerHolder 方块承载）的方块实体类型。
    public static final RegEntry<BlockEntityType<FlickerLightBlockEntity>> FLICKER_LIGHT =
            Platform.register(Registries.BLOCK_ENTITY_TYPE, "flicker_light",
                    () -> Compat.blockEntityType(FlickerLightBlockEntity::new, ModBlocks.FLICKER_HOLDER.get()));

    // 安保监视器的方块实体类型。
    public static final RegEntry<BlockEntityType<SecurityCameraBlockEntity>> SECURITY_CAMERA =
            Platform.register(Registries.BLOCK_ENTITY_TYPE, "security_camera",
                    () -> Compat.blockEntityType(SecurityCameraBlockEntity::new, ModBlocks.SECURITY_CAMERA.get()));

    /**
     * The static fields call Platform.register when this class is initialised, so it must be
     * loaded before Platform.registerAll, or its register may be missed.
     */
    private ModBlockEntities() {}
}

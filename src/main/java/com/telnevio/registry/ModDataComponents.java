/*
 * Registers two item data components, a goggles on/off flag and a capsule content string, both
 * saved with the stack and synced to clients. The accessors below treat a missing component as
 * false or as an empty string.
 */
package com.telnevio.registry;

import com.mojang.serialization.Codec;
import com.telnevio.platform.Platform;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.ItemStack;

public final class ModDataComponents {

    public static final RegEntry<DataComponentType<Boolean>> GOGGLES_ON = Platform.register(
            Registries.DATA_COMPONENT_TYPE, "goggles_on", () -> DataComponentType.<Boolean>builder()
                    .persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL).build());

    // Contents of a containment capsule as a string; absent means empty.
    public static final RegEntry<DataComponentType<String>> CAPSULE = Platform.register(
            Registries.DATA_COMPONENT_TYPE, "capsule", () -> DataComponentType.<String>builder()
                    .persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8).build());

    private ModDataComponents() {
    }

    /**
     * Returns the empty string when the stack has no capsule component, so callers never receive
     * null.
     */
    public static String capsule(ItemStack stack) {
        String value = stack.get(CAPSULE.get());
        return value == null ? "" : value;
    }

    /**
     * An empty value removes the component instead of storing it, which keeps empty and absent the
     * same state.
     */
    public static void setCapsule(ItemStack stack, String value) {
        if (value.isEmpty()) {
            stack.remove(CAPSULE.get());
        } else {
            stack.set(CAPSULE.get(), value);
        }
    }

    /** Loads the class so the static registrations run. */
    public static void init() {
    }

    /**
     * Comparing against Boolean.TRUE maps both a missing component and a stored false to false.
     */
    public static boolean gogglesOn(ItemStack stack) {
        return Boolean.TRUE.equals(stack.get(GOGGLES_ON.get()));
    }

    /**
     * Unlike setCapsule, false is stored explicitly rather than removing the component.
     */
    public static void setGogglesOn(ItemStack stack, boolean on) {
        stack.set(GOGGLES_ON.get(), on);
    }
}

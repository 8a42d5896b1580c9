/*
 * Holds an animatable's controller manager and the bone poses from the last frame. The manager is
 * built on first use, and triggers go through it to a controller chosen by name.
 */
package com.telnevio.anim;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class AnimatableInstanceCache {

	private final GeoAnimatable animatable;
	@Nullable
	private AnimatableManager manager;

	/** Per-bone pose from the last frame. */
	public final Map<String, BonePose> lastPose = new HashMap<>();

	AnimatableInstanceCache(final GeoAnimatable animatable) {
		this.animatable = animatable;
	}

	public AnimatableManager getManager() {
		// registerControllers runs only on the first call, and the finished manager is kept, so
		// later calls reuse the same controllers.
		if (manager == null) {
			final var newManager = new AnimatableManager();
			animatable.registerControllers(newManager.registrar());
			this.manager = newManager;
		}
		return manager;
	}

	/** Client-side trigger entry point ({@link GeoEntity#triggerAnim}). */
	public void trigger(final String controllerName, final String animationName) {
		final var controller = getManager().getController(controllerName);
		// An unknown controller name is ignored silently, and the controller ignores unknown
		// trigger names in the same way.
		if (controller != null) {
			controller.tryTriggerAnimation(animationName);
		}
	}
}

package com.telnevio.anim;

import net.minecraft.world.entity.Entity;

/** Animatable entity. Adds controller triggering. */
public interface GeoEntity extends GeoAnimatable {

	/** Plays a one-shot animation on the named controller, locally or broadcast by side. */
	default void triggerAnim(final String controllerName, final String animationName) {
		// Implementors must extend Entity, or this cast throws ClassCastException.
		final var self = (Entity) this;
		// Clients play locally, and servers send to nearby players instead.
		if (self.level().isClientSide()) {
			getAnimatableInstanceCache().trigger(controllerName, animationName);
		} else {
			AnimSync.sendTrigger(self, controllerName, animationName);
		}
	}
}

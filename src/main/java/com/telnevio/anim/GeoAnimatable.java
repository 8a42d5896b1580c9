package com.telnevio.anim;

/** Objects that register animation controllers and hand out an instance cache. */
public interface GeoAnimatable {

	/**
	 * This is called once per instance cache, when its manager is first requested.
	 */
	void registerControllers(AnimatableManager.ControllerRegistrar registrar);

	AnimatableInstanceCache getAnimatableInstanceCache();
}

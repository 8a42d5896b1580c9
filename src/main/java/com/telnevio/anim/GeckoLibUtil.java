/*
 * Creates an instance cache bound to the animatable; the cache builds its manager lazily.
 */
package com.telnevio.anim;

/** Instance-cache factory for animatables. */
public final class GeckoLibUtil {

	private GeckoLibUtil() {}

	public static AnimatableInstanceCache createInstanceCache(final GeoAnimatable animatable) {
		return new AnimatableInstanceCache(animatable);
	}
}

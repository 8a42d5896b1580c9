package com.telnevio.anim;

/** One frame's input to a controller's state handler, and the handler's way to pick an animation. */
public final class AnimationState<T extends GeoAnimatable> {

	private final boolean isMoving;

	/** The controller whose handler is running, assigned in {@link AnimationController#process}. */
	AnimationController<T> controller;

	/** Of the frame's input, only whether the animatable moves is read by the handlers. */
	public AnimationState(final T animatable, final float limbSwing, final float limbSwingAmount,
			final float partialTick, final boolean isMoving) {
		this.isMoving = isMoving;
	}

	public boolean isMoving() {
		return this.isMoving;
	}

	/** Asks the running controller for this animation and keeps it playing. */
	public PlayState setAndContinue(final RawAnimation animation) {
		this.controller.setAnimation(animation);
		return PlayState.CONTINUE;
	}
}

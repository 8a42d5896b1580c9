/*
 * Fluent builder for an ordered chain of stages, each pairing a clip name with a loop type, which
 * a controller plays in sequence. Each then-call appends to this same instance and returns it.
 * Equality compares the stage lists, so two chains built separately with the same stages count as
 * the same animation.
 */
package com.telnevio.anim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Stage chain built with {@code thenPlay}/{@code thenLoop}. */
public final class RawAnimation {

	public enum LoopType {
		PLAY_ONCE,
		HOLD_ON_LAST_FRAME,
		LOOP,
		/** Resolved from the clip's own {@code loop} field at playback time. */
		DEFAULT
	}

	/**
	 * Records compare component by component, which makes RawAnimation equality structural.
	 */
	public record Stage(String animation, LoopType loopType) {}

	private final List<Stage> stages = new ArrayList<>();

	private RawAnimation() {}

	public static RawAnimation begin() {
		return new RawAnimation();
	}

	public RawAnimation thenPlay(final String animation) {
		return then(animation, LoopType.PLAY_ONCE);
	}

	public RawAnimation thenLoop(final String animation) {
		return then(animation, LoopType.LOOP);
	}

	public RawAnimation thenPlayAndHold(final String animation) {
		return then(animation, LoopType.HOLD_ON_LAST_FRAME);
	}

	public RawAnimation then(final String animation, final LoopType loopType) {
		this.stages.add(new Stage(animation, loopType));
		return this;
	}

	/**
	 * A read-only view of the live list, so stages added later show through it.
	 */
	public List<Stage> getAnimationStages() {
		return Collections.unmodifiableList(this.stages);
	}

	@Override
	public boolean equals(final Object obj) {
		return this == obj || obj instanceof RawAnimation other && this.stages.equals(other.stages);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.stages);
	}

	@Override
	public String toString() {
		return "RawAnimation" + this.stages;
	}
}

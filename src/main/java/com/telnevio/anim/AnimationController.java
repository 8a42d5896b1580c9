/*
 * Plays one controller's animation frame by frame. Each process call chooses what to play: a
 * pending trigger first, otherwise whatever the state handler sets through setAnimation. The
 * animation restarts when that choice changes, then blends from the previous frame's pose over
 * transitionTicks. After the blend it walks the stage chain and writes bone poses into the
 * caller's map. A trigger overrides the handler until its chain finishes, and then control returns
 * to the handler. Ticks become clip seconds at 20 per second.
 */
package com.telnevio.anim;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public final class AnimationController<T extends GeoAnimatable> {

	private final T animatable;
	private final String name;
	private final int transitionTicks;
	private final AnimationStateHandler<T> handler;
	/**
	 * Maps trigger names to animations; registering a name again replaces the earlier entry.
	 */
	private final Map<String, RawAnimation> triggerable = new HashMap<>();

	@Nullable
	private RawAnimation requested;
	@Nullable
	private RawAnimation current;
	@Nullable
	private RawAnimation triggered;
	/**
	 * Forces a restart even when the triggered animation equals the current one, so retriggering
	 * replays from the beginning.
	 */
	private boolean restart;
	private boolean finished;

	/**
	 * The tick at which the current stage's time zero falls; it moves forward by each ended
	 * stage's length in ticks.
	 */
	private double stageStart;
	private int stageIndex;
	private double transitionStart;
	private int transitionLength;

	/** Per-bone output of the last frame, the starting pose of the next transition. */
	private final Map<String, BonePose> lastOut = new HashMap<>();
	private Map<String, BonePose> transitionFrom = Map.of();

	public AnimationController(final T animatable, final String name, final int transitionTicks,
			final AnimationStateHandler<T> handler) {
		this.animatable = animatable;
		this.name = name;
		this.transitionTicks = transitionTicks;
		this.handler = handler;
	}

	/** Declares a one-shot animation addressable by {@link #tryTriggerAnimation(String)}. */
	public AnimationController<T> triggerableAnim(final String triggerName, final RawAnimation rawAnimation) {
		this.triggerable.put(triggerName, rawAnimation);
		return this;
	}

	public String getName() {
		return this.name;
	}

	public T getAnimatable() {
		return this.animatable;
	}

	/* Scheduling */

	public boolean tryTriggerAnimation(final String triggerName) {
		final var animation = this.triggerable.get(triggerName);
		if (animation == null) {
			return false;
		}
		this.triggered = animation;
		this.restart = true;
		return true;
	}

	/** Set while the state handler runs inside {@link #process}. */
	void setAnimation(final RawAnimation rawAnimation) {
		this.requested = rawAnimation;
	}

	@Nullable
	public RawAnimation getCurrentAnimation() {
		return this.finished ? null : this.current;
	}

	/* Ticking */

	/** Advances one frame, writing the controller's bone channels into {@code out}. */
	public void process(final AnimationState<T> state, final double tick,
			final Function<String, AnimationClip> clips, final Map<String, BonePose> out) {
		// Binds the state to this controller before the handler runs.
		state.controller = this;

		final RawAnimation desired;
		if (this.triggered != null) {
			desired = this.triggered;
		} else {
			// Cleared first so that only a setAnimation call made during this handler run counts.
			this.requested = null;
			final var playState = this.handler.handle(state);
			// Stopping, or requesting nothing, drops current and lastOut, so the next animation
			// starts fresh and blends from the identity pose.
			if (playState == PlayState.STOP || this.requested == null) {
				this.current = null;
				this.finished = false;
				this.lastOut.clear();
				return;
			}
			desired = this.requested;
		}

		// equals compares stage lists, so a handler that builds a new but identical RawAnimation
		// every frame does not restart it.
		if (this.restart || !desired.equals(this.current)) {
			start(desired, tick);
		}
		// A finished handler animation stays finished, writing nothing, until a different
		// animation is requested.
		if (this.finished) {
			return;
		}

		final var stages = desired.getAnimationStages();
		if (stages.isEmpty()) {
			finish();
			return;
		}
		final Map<String, BonePose> frame = new HashMap<>();
		// During the blend, the first stage's pose at time 0 is mixed with the snapshot, and bones
		// missing from the snapshot blend from the identity pose. For example, 5 transition ticks
		// started at tick 100 give progress 0.4 at tick 102. With 0 transition ticks this branch
		// is never taken, so the division never sees zero.
		if (tick < this.transitionStart + this.transitionLength) {
			final var first = clips.apply(stages.get(0).animation());
			// If the first clip is missing, frame stays empty for the whole blend.
			if (first != null) {
				first.apply(0.0, frame);
				final float progress = (float) ((tick - this.transitionStart) / this.transitionLength);
				for (final var entry : frame.entrySet()) {
					final var from = this.transitionFrom.get(entry.getKey());
					final var to = entry.getValue();
					if (from != null) {
						lerp(from, to, progress, to);
					} else {
						lerp(new BonePose(), to, progress, to);
					}
				}
			}
		} else if (!sampleStages(stages, tick, clips, frame)) {
			finish();
			return;
		}

		// lastOut keeps the same pose objects that frame holds, while out receives copies through
		// set, so the caller can change out without affecting the next blend.
		this.lastOut.clear();
		for (final var entry : frame.entrySet()) {
			out.computeIfAbsent(entry.getKey(), key -> new BonePose()).set(entry.getValue());
			this.lastOut.put(entry.getKey(), entry.getValue());
		}
	}

	private void start(final RawAnimation desired, final double tick) {
		this.current = desired;
		this.restart = false;
		this.finished = false;
		this.stageIndex = 0;
		// Copied so the blend source survives while lastOut is cleared and refilled each frame.
		this.transitionFrom = new HashMap<>(this.lastOut);
		this.transitionLength = this.transitionTicks;
		this.transitionStart = tick;
		this.stageStart = tick + this.transitionTicks; // stages begin once blending completes
	}

	private void finish() {
		this.finished = true;
		this.lastOut.clear();
		// Only a trigger that was playing is cleared here. current is reset so the handler's
		// animation goes through start again on the next frame.
		if (this.triggered != null && this.triggered.equals(this.current)) {
			this.triggered = null;
			this.current = null;
			this.finished = false;
		}
	}

	/** Samples the current stage chain; returns false when a clip is missing or the last stage has ended. */
	private boolean sampleStages(final List<RawAnimation.Stage> stages, final double tick,
			final Function<String, AnimationClip> clips, final Map<String, BonePose> frame) {
		while (true) {
			final var stage = stages.get(this.stageIndex);
			final var clip = clips.apply(stage.animation());
			if (clip == null) {
				return false;
			}
			RawAnimation.LoopType loop = stage.loopType();
			// DEFAULT is resolved from the clip on every frame: loop true means LOOP,
			// hold_on_last_frame means HOLD_ON_LAST_FRAME, and anything else means PLAY_ONCE.
			if (loop == RawAnimation.LoopType.DEFAULT) {
				loop = clip.loop ? RawAnimation.LoopType.LOOP
						: clip.holdOnLastFrame ? RawAnimation.LoopType.HOLD_ON_LAST_FRAME
								: RawAnimation.LoopType.PLAY_ONCE;
			}
			// For example, a stageStart of 105 and a tick of 135 give 1.5 seconds.
			final double time = (tick - this.stageStart) / 20.0; // ticks to seconds
			if (loop == RawAnimation.LoopType.LOOP) {
				// A looping stage never ends, so any stages after it are never reached; a
				// zero-length clip is sampled at time 0.
				clip.apply(clip.length > 0.0 ? time % clip.length : 0.0, frame);
				return true;
			}
			if (time <= clip.length) {
				clip.apply(time, frame);
				return true;
			}
			// An ended stage moves stageStart forward by its length in ticks, and the next stage
			// is checked at the same tick. For example, a 1.5-second clip adds 30 ticks. Only the
			// last stage can hold; a hold stage earlier in the chain advances like a play-once
			// stage.
			if (this.stageIndex + 1 < stages.size()) {
				this.stageIndex++;
				this.stageStart += clip.length * 20.0;
				continue;
			}
			if (loop == RawAnimation.LoopType.HOLD_ON_LAST_FRAME) {
				clip.apply(clip.length, frame);
				return true;
			}
			return false;
		}
	}

	private static void lerp(final BonePose a, final BonePose b, final float progress, final BonePose out) {
		out.rotX = a.rotX + (b.rotX - a.rotX) * progress;
		out.rotY = a.rotY + (b.rotY - a.rotY) * progress;
		out.rotZ = a.rotZ + (b.rotZ - a.rotZ) * progress;
		out.posX = a.posX + (b.posX - a.posX) * progress;
		out.posY = a.posY + (b.posY - a.posY) * progress;
		out.posZ = a.posZ + (b.posZ - a.posZ) * progress;
		out.scaleX = a.scaleX + (b.scaleX - a.scaleX) * progress;
		out.scaleY = a.scaleY + (b.scaleY - a.scaleY) * progress;
		out.scaleZ = a.scaleZ + (b.scaleZ - a.scaleZ) * progress;
	}

	@FunctionalInterface
	public interface AnimationStateHandler<A extends GeoAnimatable> {
		PlayState handle(AnimationState<A> state);
	}
}

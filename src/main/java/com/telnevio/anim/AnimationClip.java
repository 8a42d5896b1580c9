/*
 * Parses Bedrock-style animation JSON into clips of per-bone keyframe tracks and samples them into
 * BonePose maps. parseFile reads the animations object and hands each entry to parse, which uses
 * Track.parse to build a time-sorted track for each rotation, position or scale channel. During
 * playback, apply calls Track.sample on every channel the clip has. sample finds the two keyframes
 * around the given time and blends them using the later frame's Easing. Rotations are converted to
 * radians when parsed.
 */
package com.telnevio.anim;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One named animation: per-bone rotation/position/scale keyframe tracks. */
public final class AnimationClip {

	public final String name;
	/**
	 * Length in seconds. It is the file's animation_length when given, otherwise the latest
	 * keyframe time across all tracks.
	 */
	public final double length;
	public final boolean loop;
	/**
	 * Set only when loop is the string hold_on_last_frame, so loop and holdOnLastFrame are never
	 * both true.
	 */
	public final boolean holdOnLastFrame;
	/**
	 * Keyed by bone name; a channel is null when the bone's JSON has no entry for it.
	 */
	final Map<String, Channels> bones;

	private AnimationClip(final String name, final double length, final boolean loop,
			final boolean holdOnLastFrame, final Map<String, Channels> bones) {
		this.name = name;
		this.length = length;
		this.loop = loop;
		this.holdOnLastFrame = holdOnLastFrame;
		this.bones = bones;
	}

	/** Parses every animation in one Bedrock animation file. */
	public static Map<String, AnimationClip> parseFile(final JsonObject root) {
		final Map<String, AnimationClip> clips = new HashMap<>();
		final var animations = root.getAsJsonObject("animations");
		// A root with no animations object gives an empty map instead of failing.
		if (animations == null) {
			return clips;
		}
		for (final var entry : animations.entrySet()) {
			// Each animation value must be a JSON object, because getAsJsonObject throws on
			// anything else.
			clips.put(entry.getKey(), parse(entry.getKey(), entry.getValue().getAsJsonObject()));
		}
		return clips;
	}

	static AnimationClip parse(final String name, final JsonObject animation) {
		boolean loop = false;
		boolean holdOnLastFrame = false;
		final var loopField = animation.get("loop");
		// A boolean loop value sets looping. Any other primitive is read as a string, and only
		// hold_on_last_frame has an effect.
		if (loopField != null && loopField.isJsonPrimitive()) {
			if (loopField.getAsJsonPrimitive().isBoolean()) {
				loop = loopField.getAsBoolean();
			} else {
				holdOnLastFrame = "hold_on_last_frame".equals(loopField.getAsString());
			}
		}

		final Map<String, Channels> bones = new HashMap<>();
		double sampledLength = 0.0;
		final var bonesJson = animation.getAsJsonObject("bones");
		if (bonesJson != null) {
			for (final var boneEntry : bonesJson.entrySet()) {
				final var channels = boneEntry.getValue().getAsJsonObject();
				final var parsed = new Channels(
						Track.parse(channels.get("rotation"), true),
						Track.parse(channels.get("position"), false),
						Track.parse(channels.get("scale"), false));
				// A track's times are sorted, so its last entry is its latest keyframe, and the
				// maximum over all tracks gives the fallback length. For example, if rotation ends
				// at 1.5 and scale at 2.0, sampledLength is 2.0.
				for (final var track : new Track[] {parsed.rotation, parsed.position, parsed.scale}) {
					if (track != null) {
						sampledLength = Math.max(sampledLength, track.times[track.times.length - 1]);
					}
				}
				bones.put(boneEntry.getKey(), parsed);
			}
		}

		// An explicit animation_length is used even when it is shorter than the keyframes.
		final double length = animation.has("animation_length")
				? animation.get("animation_length").getAsDouble()
				: sampledLength;
		return new AnimationClip(name, length, loop, holdOnLastFrame, bones);
	}

	/** Writes every channel sampled at {@code seconds} into {@code out}, overwriting existing values. */
	public void apply(final double seconds, final Map<String, BonePose> out) {
		// One scratch buffer serves every channel of every bone, since sample overwrites all three
		// slots each time.
		final float[] v = new float[3];
		for (final var entry : bones.entrySet()) {
			final var channels = entry.getValue();
			// A bone missing from out gets a new identity pose, and any channel this clip lacks
			// keeps the value already in out.
			final var pose = out.computeIfAbsent(entry.getKey(), key -> new BonePose());

			if (channels.rotation != null) {
				channels.rotation.sample(seconds, v);
				pose.rotX = v[0];
				pose.rotY = v[1];
				pose.rotZ = v[2];
			}

			if (channels.position != null) {
				channels.position.sample(seconds, v);
				pose.posX = v[0];
				pose.posY = v[1];
				pose.posZ = v[2];
			}

			if (channels.scale != null) {
				channels.scale.sample(seconds, v);
				pose.scaleX = v[0];
				pose.scaleY = v[1];
				pose.scaleZ = v[2];
			}
		}
	}

	record Channels(Track rotation, Track position, Track scale) {}

	static final class Track {

		/**
		 * Keyframe times in seconds in ascending order, one entry per frame.
		 */
		final double[] times;
		final float[] values; // x,y,z per frame
		/**
		 * easings[i] shapes the segment that ends at frame i, so sample never reads easings[0].
		 */
		final Easing[] easings;

		private Track(final double[] times, final float[] values, final Easing[] easings) {
			this.times = times;
			this.values = values;
			this.easings = easings;
		}

		static Track parse(final JsonElement json, final boolean rotation) {
			if (json == null) {
				return null;
			}
			final List<double[]> frames = new ArrayList<>();
			final List<Easing> easings = new ArrayList<>();
			// An array or a single number is a constant channel: one frame at time 0 with linear
			// easing.
			if (json.isJsonArray() || json.isJsonPrimitive()) {
				frames.add(prepend(0.0, vector(json), rotation));
				easings.add(Easing.LINEAR);
			} else {
				for (final var keyframe : json.getAsJsonObject().entrySet()) {
					// Keyframe keys are time strings such as "0.5"; a key that is not a number
					// throws NumberFormatException.
					final double time = Double.parseDouble(keyframe.getKey());
					JsonElement vector = keyframe.getValue();
					Easing easing = Easing.LINEAR;
					if (vector.isJsonObject()) {
						final var frame = vector.getAsJsonObject();
						// An object keyframe takes its value from vector first, then post, then
						// pre.
						vector = frame.has("vector") ? frame.get("vector")
								: frame.has("post") ? frame.get("post") : frame.get("pre");
						if (frame.has("easing")) {
							easing = Easing.byName(frame.get("easing").getAsString());
						}
					}
					frames.add(prepend(time, vector(vector), rotation));
					easings.add(easing);
				}
			}

			// Frame indices are sorted by time instead of the frames themselves, which keeps each
			// easing paired with its frame. JSON key order therefore does not matter, and frames
			// with equal times keep their order because the object sort is stable.
			final Integer[] order = new Integer[frames.size()];
			for (int i = 0; i < order.length; ++i) {
				order[i] = i;
			}
			Arrays.sort(order, (a, b) -> Double.compare(frames.get(a)[0], frames.get(b)[0]));
			final double[] times = new double[order.length];
			final float[] values = new float[order.length * 3];
			final Easing[] eased = new Easing[order.length];
			for (int i = 0; i < order.length; ++i) {
				final double[] frame = frames.get(order[i]);
				times[i] = frame[0];
				values[i * 3] = (float) frame[1];
				values[i * 3 + 1] = (float) frame[2];
				values[i * 3 + 2] = (float) frame[3];
				eased[i] = easings.get(order[i]);
			}
			return new Track(times, values, eased);
		}

		/**
		 * A three-element array gives x, y and z; a scalar is repeated, so 2 becomes {2, 2, 2}.
		 */
		private static double[] vector(final JsonElement json) {
			if (json.isJsonArray()) {
				final var array = json.getAsJsonArray();
				return new double[] {array.get(0).getAsDouble(), array.get(1).getAsDouble(),
						array.get(2).getAsDouble()};
			}
			final double scalar = json.getAsDouble();
			return new double[] {scalar, scalar, scalar};
		}

		/** Builds {time, x, y, z}; rotation converts degrees to radians, negating X and Y. */
		private static double[] prepend(final double time, final double[] v, final boolean rotation) {
			// For example, {90, 0, 45} degrees becomes about {-1.571, 0, 0.785} radians.
			return rotation
					? new double[] {time, Math.toRadians(-v[0]), Math.toRadians(-v[1]), Math.toRadians(v[2])}
					: new double[] {time, v[0], v[1], v[2]};
		}

		/** Eased sample into {@code out} (x,y,z); clamps outside the keyframed range. */
		void sample(final double t, final float[] out) {
			final int n = times.length;
			// A single-frame track, or a time at or before the first key, returns the first frame
			// unchanged with no easing.
			if (n == 1 || t <= times[0]) {
				copy(0, out);
				return;
			}
			if (t >= times[n - 1]) {
				copy(n - 1, out);
				return;
			}
			// Starts at 1 because t is past times[0], and stops at the first key whose time is at
			// least t, which is at most n-1 since t is below the last time.
			int i = 1;
			while (times[i] < t) {
				i++;
			}
			final double t0 = times[i - 1];
			final double t1 = times[i];
			// For example, keys at 1.0 and 2.0 with t = 1.25 give progress 0.25, and EASE_IN_QUAD
			// turns that into a blend weight of 0.0625.
			final float progress = t1 > t0 ? (float) ((t - t0) / (t1 - t0)) : 1.0f;
			final float eased = easings[i].apply(progress);
			for (int c = 0; c < 3; ++c) {
				final float a = values[(i - 1) * 3 + c];
				final float b = values[i * 3 + c];
				out[c] = a + (b - a) * eased;
			}
		}

		private void copy(final int i, final float[] out) {
			out[0] = values[i * 3];
			out[1] = values[i * 3 + 1];
			out[2] = values[i * 3 + 2];
		}
	}

	/**
	 * Maps linear segment progress to an eased weight; every constant maps 0 to 0 and 1 to 1.
	 */
	enum Easing {
		LINEAR {
			@Override
			float apply(final float x) {
				return x;
			}
		},
		EASE_IN_SINE {
			@Override
			float apply(final float x) {
				return 1.0f - (float) Math.cos(x * Math.PI / 2.0);
			}
		},
		EASE_OUT_SINE {
			@Override
			float apply(final float x) {
				return (float) Math.sin(x * Math.PI / 2.0);
			}
		},
		EASE_IN_OUT_SINE {
			@Override
			float apply(final float x) {
				return (float) (-(Math.cos(Math.PI * x) - 1.0) / 2.0);
			}
		},
		EASE_IN_QUAD {
			@Override
			float apply(final float x) {
				return x * x;
			}
		},
		EASE_OUT_QUAD {
			@Override
			float apply(final float x) {
				return 1.0f - (1.0f - x) * (1.0f - x);
			}
		},
		EASE_IN_OUT_QUAD {
			@Override
			float apply(final float x) {
				// Two halves meet at 0.5: x = 0.25 gives 0.125, and x = 0.75 gives 1 - 0.25/2 =
				// 0.875.
				return x < 0.5f ? 2.0f * x * x : 1.0f - (-2.0f * x + 2.0f) * (-2.0f * x + 2.0f) / 2.0f;
			}
		},
		EASE_IN_CUBIC {
			@Override
			float apply(final float x) {
				return x * x * x;
			}
		},
		EASE_OUT_CUBIC {
			@Override
			float apply(final float x) {
				final float y = 1.0f - x;
				return 1.0f - y * y * y;
			}
		},
		STEP {
			@Override
			float apply(final float x) {
				// Keeps the earlier keyframe's value for the whole segment and jumps only when
				// progress reaches 1.
				return x < 1.0f ? 0.0f : 1.0f;
			}
		};

		abstract float apply(float x);

		/**
		 * Matching is case-sensitive, so EaseInSine, for example, resolves to LINEAR.
		 */
		static Easing byName(final String name) {
			return switch (name) {
				case "easeInSine" -> EASE_IN_SINE;
				case "easeOutSine" -> EASE_OUT_SINE;
				case "easeInOutSine" -> EASE_IN_OUT_SINE;
				case "easeInQuad" -> EASE_IN_QUAD;
				case "easeOutQuad" -> EASE_OUT_QUAD;
				case "easeInOutQuad" -> EASE_IN_OUT_QUAD;
				case "easeInCubic" -> EASE_IN_CUBIC;
				case "easeOutCubic" -> EASE_OUT_CUBIC;
				case "step" -> STEP;
				default -> LINEAR; // unknown easings fall back to linear
			};
		}
	}
}

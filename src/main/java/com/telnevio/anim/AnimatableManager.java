/*
 * Keeps an animatable's animation controllers in registration order, filled through a registrar
 * and read by name lookup or as an unmodifiable view. The registrar wraps the manager's own list,
 * so controllers added through it appear in getControllers and getController at once.
 */
package com.telnevio.anim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class AnimatableManager {

	private final List<AnimationController<?>> controllers = new ArrayList<>();

	AnimatableManager() {}

	ControllerRegistrar registrar() {
		return new ControllerRegistrar(controllers);
	}

	public List<AnimationController<?>> getControllers() {
		return Collections.unmodifiableList(controllers);
	}

	@Nullable
	public AnimationController<?> getController(final String name) {
		// Scans the list and returns the first controller whose name matches. If two controllers
		// share a name, the later one is never found, and a name with no match returns null.
		for (final var controller : controllers) {
			if (controller.getName().equals(name)) {
				return controller;
			}
		}
		return null;
	}

	public static final class ControllerRegistrar {

		private final List<AnimationController<?>> controllers;

		ControllerRegistrar(final List<AnimationController<?>> controllers) {
			this.controllers = controllers;
		}

		public ControllerRegistrar add(final AnimationController<?> controller) {
			controllers.add(controller);
			return this;
		}

		/**
		 * Adds the controllers in argument order; an empty varargs call changes nothing.
		 */
		public ControllerRegistrar add(final AnimationController<?>... controllers) {
			Collections.addAll(this.controllers, controllers);
			return this;
		}
	}
}

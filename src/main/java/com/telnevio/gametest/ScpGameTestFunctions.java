/*
 * Scans the holder classes' declared methods for GameTest, BeforeBatch and AfterBatch annotations.
 * Hook methods are written straight into the registry's before and after tables through the
 * accessor, as a side effect of all(), while test methods are returned as functions. A hook and
 * its tests match because both use the same prefixed batch name. Every target method is called
 * reflectively with a null receiver, so it must be static.
 */
package com.telnevio.gametest;

import com.telnevio.mixin.GameTestRegistryAccessor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.gametest.framework.AfterBatch;
import net.minecraft.gametest.framework.BeforeBatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.StructureUtils;
import net.minecraft.gametest.framework.TestFunction;
import net.minecraft.server.level.ServerLevel;

/**
 * Builds the {@link TestFunction} list for SCP-Breach's GameTests directly
 * from {@link ScpGameTests}' annotations.
 *
 * <p>Each function runs in a batch named {@code "telnevio.<batch>"}, and
 * {@code BeforeBatch}/{@code AfterBatch} hooks are registered under the
 * same prefixed batch names.
 */
public final class ScpGameTestFunctions {
	/**
	 * Only these classes are scanned; adding a class here brings in all its annotated methods.
	 */
	private static final List<Class<?>> HOLDERS = List.of(ScpGameTests.class);
	private static final String BATCH_PREFIX = "telnevio.";

	private ScpGameTestFunctions() {
	}

	public static List<TestFunction> all() {
		List<TestFunction> functions = new ArrayList<>();
		for (Class<?> holder : HOLDERS) {
			for (Method method : holder.getDeclaredMethods()) {
				BeforeBatch before = method.getAnnotation(BeforeBatch.class);
				if (before != null) {
					batchHook(GameTestRegistryAccessor.telnevio$before(), before.batch(), method);
				}
				AfterBatch after = method.getAnnotation(AfterBatch.class);
				if (after != null) {
					batchHook(GameTestRegistryAccessor.telnevio$after(), after.batch(), method);
				}
				GameTest test = method.getAnnotation(GameTest.class);
				if (test != null) {
					// Unqualified template names get the mod namespace, so "lobby" becomes
					// "telnevio:lobby"; names already containing a colon are kept.
					String template = test.template().contains(":") ? test.template() : "telnevio:" + test.template();
					// Test names join the lowercased simple class name and method name, so
					// ScpGameTests.lobbyDoor becomes scpgametests.lobbydoor.
					functions.add(new TestFunction(
						BATCH_PREFIX + test.batch(),
						holder.getSimpleName().toLowerCase() + "." + method.getName().toLowerCase(),
						template,
						StructureUtils.getRotationForRotationSteps(test.rotationSteps()),
						test.timeoutTicks(),
						test.setupTicks(),
						test.required(),
						test.manualOnly(),
						test.requiredSuccesses(),
						test.attempts(),
						test.skyAccess(),
						helper -> invoke(method, helper)
					));
				}
			}
		}
		return functions;
	}

	/**
	 * Map.put replaces any hook already stored under the same prefixed name, so only the last
	 * method seen for a batch stays.
	 */
	private static void batchHook(Map<String, Consumer<ServerLevel>> table, String batch, Method method) {
		String name = BATCH_PREFIX + batch;
		table.put(name, level -> {
			try {
				method.setAccessible(true);
				// The hook method must be static and take one ServerLevel.
				method.invoke(null, level);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
	}

	/**
	 * Rethrows the test's own RuntimeException or Error unchanged, so the framework reports the
	 * real failure rather than the reflective wrapper; other causes are wrapped.
	 */
	private static void invoke(Method method, GameTestHelper helper) {
		try {
			method.setAccessible(true);
			method.invoke(null, helper);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException runtime) {
				throw runtime;
			}
			if (e.getCause() instanceof Error error) {
				throw error;
			}
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}

/*
 * Hands NeoForge, under the telnevio holder namespace, the test functions built by the shared
 * ScpGameTestFunctions.all().
 */
package com.telnevio.neoforge;

import com.telnevio.gametest.ScpGameTestFunctions;

import java.util.Collection;

import net.minecraft.gametest.framework.GameTestGenerator;
import net.minecraft.gametest.framework.TestFunction;
import net.neoforged.neoforge.gametest.GameTestHolder;

// GameTestHolder so NeoForge registers the shared ScpGameTests functions
@GameTestHolder("telnevio")
public final class NeoGameTests {
    private NeoGameTests() {
    }

    @GameTestGenerator
    public static Collection<TestFunction> tests() {
        // Returned unchanged, so this loader runs exactly the shared test set.
        return ScpGameTestFunctions.all();
    }
}

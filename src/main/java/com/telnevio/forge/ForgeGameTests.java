package com.telnevio.forge;

import com.telnevio.gametest.ScpGameTestFunctions;

import java.util.Collection;

import net.minecraft.gametest.framework.GameTestGenerator;
import net.minecraft.gametest.framework.TestFunction;
import net.minecraftforge.gametest.GameTestHolder;

/**
 * Registers SCP-Breach's GameTests on Forge through a
 * {@code @GameTestGenerator} that hands out the functions built by
 * {@link ScpGameTestFunctions#all()}.
 */
@GameTestHolder("telnevio")
public final class ForgeGameTests {
    private ForgeGameTests() {
    }

    /**
     * Forge gathers these functions for the holder; the call also fills the before/after batch
     * hook tables as a side effect.
     */
    @GameTestGenerator
    public static Collection<TestFunction> tests() {
        return ScpGameTestFunctions.all();
    }
}

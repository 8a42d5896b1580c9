// Stand-in for Minecraft's ProblemReporter: keeps the discarding reporter, which reports nothing.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {
    };
}

// Stand-in for Minecraft's GameTestAssertException: a game-test check that failed.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}

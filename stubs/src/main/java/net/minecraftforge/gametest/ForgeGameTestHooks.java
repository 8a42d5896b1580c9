// Stand-in for Forge's ForgeGameTestHooks: game tests are on when the forge.enableGameTest or
// forge.gameTestServer system property is true.
package net.minecraftforge.gametest;

public class ForgeGameTestHooks {
    public static boolean isGametestEnabled() {
        return Boolean.getBoolean("forge.enableGameTest") || Boolean.getBoolean("forge.gameTestServer");
    }
}

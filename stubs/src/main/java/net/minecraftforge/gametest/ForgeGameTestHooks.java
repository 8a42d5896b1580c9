// Stand-in for Forge's ForgeGameTestHooks: game tests are on when the forge.enableGameTest or forge.gameTestServer
// system property is true; registers the methods of each class that the mod files mark @GameTestHolder.
package net.minecraftforge.gametest;

import net.minecraft.gametest.framework.GameTestRegistry;
import net.minecraftforge.forgespi.language.ModFileScanData;

import org.objectweb.asm.Type;

public class ForgeGameTestHooks {
    public static boolean isGametestEnabled() {
        return Boolean.getBoolean("forge.enableGameTest") || Boolean.getBoolean("forge.gameTestServer");
    }

    public static void registerGametests(ModFileScanData scanData) throws ClassNotFoundException {
        for (ModFileScanData.AnnotationData data : scanData.getAnnotations()) {
            if (data.annotationType().equals(Type.getType(GameTestHolder.class))) {
                GameTestRegistry.register(Class.forName(data.clazz().getClassName()));
            }
        }
    }
}

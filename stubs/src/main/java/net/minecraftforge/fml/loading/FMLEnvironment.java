// Stand-in for Forge's FMLEnvironment: the physical side, chosen at launch by the system property forge.dist
// (CLIENT or DEDICATED_SERVER, the default).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.valueOf(System.getProperty("forge.dist", "DEDICATED_SERVER"));
}

// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /** The side being run; the host sets it before loading the mod. */
    public static Dist dist = Dist.CLIENT;
    public static boolean production = false;
}

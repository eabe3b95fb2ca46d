/* Stand-in for NeoForge's FMLEnvironment (not NeoForge code): the side, set by the loader before mods load. */
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}

/* Stand-in for Minecraft's registry keys (not Mojang code). */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.LevelStem;

/**
 * This holds only two of Minecraft's registry keys, with the same ids as its biome and dimension
 * registries.
 */
public final class Registries {
    public static final ResourceKey<Registry<Biome>> BIOME =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecraft", "worldgen/biome"));
    public static final ResourceKey<Registry<LevelStem>> LEVEL_STEM =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecraft", "dimension"));

    private Registries() {
    }
}

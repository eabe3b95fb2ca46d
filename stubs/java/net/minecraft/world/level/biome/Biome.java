/* Stand-in for Minecraft's Biome (not Mojang code): a biome is known here only by its registry id. */
package net.minecraft.world.level.biome;

public final class Biome {
}

/* Stand-in for Minecraft's LevelStem (not Mojang code): a dimension's registry entry. */
package net.minecraft.world.level.dimension;

import net.minecraft.world.level.chunk.ChunkGenerator;

public record LevelStem(ChunkGenerator generator) {
}

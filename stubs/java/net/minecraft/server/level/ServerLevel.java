/* Stand-in for Minecraft's ServerLevel (not Mojang code): a level on the server, with its generator. */
package net.minecraft.server.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class ServerLevel extends Level {
    private final ServerChunkCache chunkSource;

    public ServerLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, ChunkGenerator generator) {
        super(dimension, registryAccess);
        this.chunkSource = new ServerChunkCache(generator);
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }
}

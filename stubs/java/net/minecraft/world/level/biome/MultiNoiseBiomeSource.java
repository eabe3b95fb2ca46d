/* Stand-in for Minecraft's MultiNoiseBiomeSource (not Mojang code): picks biomes by climate. */
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.Holder;

public class MultiNoiseBiomeSource extends BiomeSource {
    private final Climate.ParameterList<Holder<Biome>> parameters;

    public MultiNoiseBiomeSource(Climate.ParameterList<Holder<Biome>> parameters) {
        this.parameters = parameters;
    }

    private Climate.ParameterList<Holder<Biome>> parameters() {
        return parameters;
    }

    @Override
    public Set<Holder<Biome>> possibleBiomes() {
        // Builds a new set on each call, where Minecraft's BiomeSource computes the set once and
        // keeps it.
        Set<Holder<Biome>> biomes = new LinkedHashSet<>();
        for (Pair<Climate.ParameterPoint, Holder<Biome>> entry : parameters.values()) {
            biomes.add(entry.getSecond());
        }
        return biomes;
    }

    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        return getNoiseBiome(sampler.sample(x, y, z));
    }

    public Holder<Biome> getNoiseBiome(Climate.TargetPoint target) {
        return parameters().findValue(target);
    }
}

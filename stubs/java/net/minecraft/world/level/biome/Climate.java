/*
 * Stand-in for Minecraft's climate parameters (not Mojang code): a biome sits at a point of ranges on
 * six climate axes, and a sampled target takes the value of the closest point.
 */
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;

import java.util.List;

public final class Climate {

    private Climate() {
    }

    public record Parameter(long min, long max) {
        private long distance(long value) {
            return value < min ? min - value : value > max ? value - max : 0L;
        }
    }

    public record ParameterPoint(Parameter temperature, Parameter humidity, Parameter continentalness,
                                 Parameter erosion, Parameter depth, Parameter weirdness, long offset) {
        /** Squared distance of the target to each range, summed with the squared offset: smaller is closer. */
        private long fitness(TargetPoint target) {
            return square(temperature.distance(target.temperature()))
                    + square(humidity.distance(target.humidity()))
                    + square(continentalness.distance(target.continentalness()))
                    + square(erosion.distance(target.erosion()))
                    + square(depth.distance(target.depth()))
                    + square(weirdness.distance(target.weirdness()))
                    + square(offset);
        }

        private static long square(long value) {
            return value * value;
        }
    }

    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth,
                              long weirdness) {
    }

    public static class ParameterList<T> {
        private final List<Pair<ParameterPoint, T>> values;

        public ParameterList(List<Pair<ParameterPoint, T>> values) {
            this.values = values;
        }

        public List<Pair<ParameterPoint, T>> values() {
            return values;
        }

        /** The value of the point closest to the target; the first one wins a tie. */
        public T findValue(TargetPoint target) {
            T best = null;
            long bestFitness = Long.MAX_VALUE;
            for (Pair<ParameterPoint, T> entry : values) {
                long fitness = entry.getFirst().fitness(target);
                if (fitness < bestFitness) {
                    bestFitness = fitness;
                    best = entry.getSecond();
                }
            }
            return best;
        }
    }

    /** Samples the climate at quart coordinates. */
    public interface Sampler {
        TargetPoint sample(int x, int y, int z);
    }
}

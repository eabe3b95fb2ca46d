/*
 * Turns a climate parameter list of (point, biome) pairs plus the current biome config into
 * per-position arrays, where index i of each array describes values.get(i). getOrBuild returns the
 * cache it is given when that cache came from the same list instance and config version; otherwise
 * it builds a new one. Callers keep the returned cache and pass it back on the next call. Size and
 * rarity are clamped, then converted into a size factor and an additive rarity bias. Two lookup
 * tables are also built: the customized positions, and the positions of each biome.
 */
package com.evdalor.biomecontrolengine.config;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;

public final class BiomeWeightCache {

    public final List<Pair<Climate.ParameterPoint, Holder<Biome>>> values;
    /**
     * The BiomeConfigManager version read when this cache was built; getOrBuild compares it on the
     * next call.
     */
    public final int configVersion;

    public final double[] sizeFactor;
    public final double[] rarityBias;
    /**
     * True when at least one position is customized, with priority counted as a customization.
     */
    public final boolean anyNonDefault;
    /**
     * Ascending positions whose derived values differ from neutral. The array is empty when
     * nothing is customized.
     */
    public final int[] customIndices;
    /**
     * A biome can occupy several positions in the list, so each holder maps to all of its
     * positions in ascending order.
     */
    public final Map<Holder<Biome>, int[]> indicesByBiome;

    /**
     * Integer.MIN_VALUE in minY and Integer.MAX_VALUE in maxY stand for no bound, so a range check
     * passes for any y.
     */
    public final int[] minY;
    public final int[] maxY;
    public final boolean[] priority;

    /**
     * Set to the same per-position customized flag that feeds anyNonDefault.
     */
    public final boolean[] ignoreDepthAxis;

    private BiomeWeightCache(
            List<Pair<Climate.ParameterPoint, Holder<Biome>>> values,
            int configVersion,
            double[] sizeFactor,
            double[] rarityBias,
            boolean anyNonDefault,
            int[] customIndices,
            Map<Holder<Biome>, int[]> indicesByBiome,
            int[] minY,
            int[] maxY,
            boolean[] priority,
            boolean[] ignoreDepthAxis) {
        this.values = values;
        this.configVersion = configVersion;
        this.sizeFactor = sizeFactor;
        this.rarityBias = rarityBias;
        this.anyNonDefault = anyNonDefault;
        this.customIndices = customIndices;
        this.indicesByBiome = indicesByBiome;
        this.minY = minY;
        this.maxY = maxY;
        this.priority = priority;
        this.ignoreDepthAxis = ignoreDepthAxis;
    }

    /**
     * Clamp range applied to both size and rarity before they are converted.
     */
    public static final float MIN_MULTIPLIER = 0.2f;
    public static final float MAX_MULTIPLIER = 4.0f;

    public static final double PRIORITY_SCORE_BASE = -1.0e18;

    /**
     * idOf may return null for a holder, and that position is then treated as fully default.
     */
    public static BiomeWeightCache getOrBuild(
            BiomeWeightCache existing,
            List<Pair<Climate.ParameterPoint, Holder<Biome>>> values,
            Function<Holder<Biome>, String> idOf) {

        int version = BiomeConfigManager.getVersion();

        // Reuse the cache while the parameter list and config version are unchanged.
        if (existing != null
                && existing.values == values
                && existing.configVersion == version) {
            return existing;
        }

        int n = values.size();
        double[] sizeFactor = new double[n];
        double[] rarityBias = new double[n];
        int[] minY = new int[n];
        int[] maxY = new int[n];
        boolean[] priority = new boolean[n];
        boolean[] ignoreDepthAxis = new boolean[n];

        boolean anyNonDefault = false;

        for (int i = 0; i < n; i++) {
            Holder<Biome> biomeHolder = values.get(i).getSecond();
            String key = idOf.apply(biomeHolder);

            float size = key == null ? 1.0f : BiomeConfigManager.getSizeMultiplier(key);
            float rarity = key == null ? 1.0f : BiomeConfigManager.getRarityMultiplier(key);
            Integer confMinY = key == null ? null : BiomeConfigManager.getMinY(key);
            Integer confMaxY = key == null ? null : BiomeConfigManager.getMaxY(key);
            boolean prio = key != null && BiomeConfigManager.getPriority(key);

            // Clamping example: a configured size of 10.0 becomes 4.0, and a size of 0.05 becomes
            // 0.2.
            if (size < MIN_MULTIPLIER) size = MIN_MULTIPLIER;
            if (size > MAX_MULTIPLIER) size = MAX_MULTIPLIER;
            if (rarity < MIN_MULTIPLIER) rarity = MIN_MULTIPLIER;
            if (rarity > MAX_MULTIPLIER) rarity = MAX_MULTIPLIER;

            // Evaluated after clamping. Unlike BiomeConfigManager.isCustomized, this test also
            // counts the priority flag.
            boolean customized = size != 1.0f
                    || rarity != 1.0f
                    || prio
                    || confMinY != null
                    || confMaxY != null;
            if (customized) anyNonDefault = true;

            // Inverse square of the size multiplier; rarity becomes an additive bias.
            sizeFactor[i] = 1.0 / ((double) size * size);
            // Example: rarity 2.0 gives 2.5E8, rarity 0.2 gives -2.0E8, and rarity 1.0 gives 0.
            rarityBias[i] = (rarity - 1.0) * 2.5E8;
            minY[i] = confMinY != null ? confMinY : Integer.MIN_VALUE;
            maxY[i] = confMaxY != null ? confMaxY : Integer.MAX_VALUE;
            priority[i] = prio;
            ignoreDepthAxis[i] = customized;
        }

        return new BiomeWeightCache(
            values,
            version,
            sizeFactor,
            rarityBias,
            anyNonDefault,
            buildCustomIndices(sizeFactor, rarityBias, priority, minY, maxY),
            buildIndicesByBiome(values),
            minY,
            maxY,
            priority,
            ignoreDepthAxis
        );
    }

    private static int[] buildCustomIndices(
            double[] sizeFactor,
            double[] rarityBias,
            boolean[] priority,
            int[] minY,
            int[] maxY) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < sizeFactor.length; i++) {
            // Tests the derived arrays rather than the config. A configured bound that equals the
            // extreme int value therefore counts as no bound here.
            if (sizeFactor[i] != 1.0
                    || rarityBias[i] != 0.0
                    || priority[i]
                    || minY[i] != Integer.MIN_VALUE
                    || maxY[i] != Integer.MAX_VALUE) {
                list.add(i);
            }
        }
        return list.stream().mapToInt(Integer::intValue).toArray();
    }

    private static Map<Holder<Biome>, int[]> buildIndicesByBiome(
            List<Pair<Climate.ParameterPoint, Holder<Biome>>> values) {
        Map<Holder<Biome>, List<Integer>> grouped = new HashMap<>();
        for (int i = 0; i < values.size(); i++) {
            // Holders are grouped by HashMap key equality. Each list stays ascending because i
            // only increases.
            grouped.computeIfAbsent(values.get(i).getSecond(), k -> new ArrayList<>()).add(i);
        }
        Map<Holder<Biome>, int[]> result = new HashMap<>();
        for (Map.Entry<Holder<Biome>, List<Integer>> e : grouped.entrySet()) {
            result.put(e.getKey(), e.getValue().stream().mapToInt(Integer::intValue).toArray());
        }
        return result;
    }
}

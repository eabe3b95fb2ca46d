/*
 * Immutable per-biome settings record that Gson reads from and writes to biomes.json. The with
 * methods return copies with one group of fields replaced. Null minY or maxY means no bound, and
 * defaults gives 1.0 multipliers with priority off.
 */
package com.evdalor.biomecontrolengine.config;

public record BiomeEntry(String id, float size, float rarity, Integer minY, Integer maxY, boolean priority) {

    public static BiomeEntry defaults(String id) {
        return new BiomeEntry(id, 1.0f, 1.0f, null, null, false);
    }

    public BiomeEntry withSizeRarity(float size, float rarity) {
        return new BiomeEntry(id, size, rarity, minY, maxY, priority);
    }

    public BiomeEntry withHeightRange(Integer minY, Integer maxY) {
        return new BiomeEntry(id, size, rarity, minY, maxY, priority);
    }

    public BiomeEntry withPriority(boolean priority) {
        return new BiomeEntry(id, size, rarity, minY, maxY, priority);
    }
}

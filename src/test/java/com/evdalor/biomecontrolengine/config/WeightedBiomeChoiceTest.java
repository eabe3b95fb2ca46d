/*
 * Checks how customized settings change which biome the overworld source returns. Uncustomized,
 * the nearest climate band wins. A customized biome can take over points outside its band, and a
 * height range limits it to blocks inside that range only when a position is given. Among
 * customized biomes the closest climate still decides. Each test resets all settings afterwards,
 * so all of them share one world.
 */
package com.evdalor.biomecontrolengine.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evdalor.biomecontrolengine.example.Main;

import java.nio.file.Path;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Quart x -5, 0 and 5 sample plains, forest and desert; quart y 16 is block 64, 40 is block 160. */
class WeightedBiomeChoiceTest {
    static MultiNoiseBiomeSource overworld;

    @BeforeAll
    static void start(@TempDir Path gameDir) throws Exception {
        ModLoader.load(gameDir, Dist.CLIENT);
        var world = Main.createWorld();
        Main.startServer(world);
        overworld = (MultiNoiseBiomeSource) world.registryOrThrow(Registries.LEVEL_STEM)
                .get(Main.OVERWORLD).generator().getBiomeSource();
    }

    @AfterEach
    void reset() {
        // Restores the vanilla choice so the next test does not inherit customizations.
        BiomeConfigManager.resetAll();
    }

    static String biomeAt(int x, int y) {
        return overworld.getNoiseBiome(x, y, 0, Main.SAMPLER).key().location().toString();
    }

    static String biomeAtTarget(int x) {
        // Samples only the climate point, with no block position, so height ranges cannot apply.
        return overworld.getNoiseBiome(Main.SAMPLER.sample(x, 0, 0)).key().location().toString();
    }

    @Test
    void customizedBiomeTakesOverAndResetRestoresVanilla() {
        assertEquals("minecraft:plains", biomeAt(-5, 16));
        assertEquals("minecraft:forest", biomeAt(0, 16));

        // Updated with 2.0 and 1.0, the desert now wins at temperature -5000 even though its band
        // starts at 3000.
        BiomeConfigManager.update("minecraft:desert", 2.0f, 1.0f);
        assertEquals("minecraft:desert", biomeAt(-5, 16));
        assertEquals("minecraft:desert", biomeAtTarget(-5));

        BiomeConfigManager.resetAll();
        assertEquals("minecraft:plains", biomeAt(-5, 16));
    }

    @Test
    void heightRangeFiltersOnlyWhenCoordinatesAreKnown() {
        // Blocks 100 to 200: quart y 16 (block 64) lies outside, so plains stay, while quart y 40
        // (block 160) lies inside.
        BiomeConfigManager.updateHeightRange("minecraft:desert", 100, 200);
        assertEquals("minecraft:plains", biomeAt(-5, 16));
        assertEquals("minecraft:desert", biomeAt(-5, 40));
        // Without coordinates the range is not checked, so the desert wins.
        assertEquals("minecraft:desert", biomeAtTarget(-5));
    }

    @Test
    void amongCustomizedBiomesTheClosestClimateWins() {
        // With both customized, quart -1 has temperature -1000, which is 2000 from the plains band
        // and 4000 from the desert band, so plains win; at quart 1 the gaps swap.
        BiomeConfigManager.update("minecraft:plains", 1.5f, 1.0f);
        BiomeConfigManager.update("minecraft:desert", 1.5f, 1.0f);
        assertEquals("minecraft:plains", biomeAt(-1, 16));
        assertEquals("minecraft:desert", biomeAt(1, 16));
    }
}

/*
 * Starts the example world over truncated biomes.json and dimensions_cache.json. The unreadable
 * config is kept unchanged as biomes.json.broken and rebuilt with all seven biomes. The broken
 * cache is refilled by the scan, so neither truncated file stops the start.
 */
package com.evdalor.biomecontrolengine.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;
import com.evdalor.biomecontrolengine.example.Main;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UnreadableFilesTest {
    @Test
    void truncatedFilesAreRebuiltAndTheConfigIsKeptAside(@TempDir Path gameDir) throws Exception {
        Path configDir = Files.createDirectories(gameDir.resolve("config/biomecontrolengine"));
        String truncated = "{\"minecraft:desert\": {\"id\": \"minecraft:desert\", \"rarity\": 0.9,";
        Files.writeString(configDir.resolve("biomes.json"), truncated);
        Files.writeString(configDir.resolve("dimensions_cache.json"), "{\"folderOfBiome\": {");
        ModLoader.load(gameDir, Dist.CLIENT);
        Main.startServer(Main.createWorld());

        // Seven entries, one per registered biome, show the file was rebuilt rather than left
        // half-read.
        assertEquals(7, JsonParser.parseString(Files.readString(configDir.resolve("biomes.json"))).getAsJsonObject().size());
        assertEquals(truncated, Files.readString(configDir.resolve("biomes.json.broken")));
        // The refilled cache files the caverns biome under its namespace, as a clean start would.
        assertEquals("examplemod", BiomeCategoryManager.folderOf("examplemod:glow_caves"));
    }
}

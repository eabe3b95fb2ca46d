/*
 * Starts the example world over a hand-written biomes.json and checks the scan run at server
 * start. The scan adds one default entry per registered biome beside the kept hand-written entry
 * and files each biome under the dimension that places it, under its namespace, or in the
 * unresolved folder. The start runs once for the class with standard error captured, so the log
 * and the first dimensions_cache.json can be checked later; all tests share that world and state.
 * Later level loads may refile orphans, but only server levels count.
 */
package com.evdalor.biomecontrolengine.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evdalor.biomecontrolengine.example.Main;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerScanTest {
    @TempDir
    static Path gameDir;
    static Path configDir;
    static RegistryAccess world;
    static String startLog;
    static JsonObject startCache;

    @BeforeAll
    static void startWithHandEditedConfig() throws Exception {
        configDir = gameDir.resolve("config/biomecontrolengine");
        Files.createDirectories(configDir);
        // A desert entry with rarity 0.9 and no height bounds, written before loading so the start
        // must keep it rather than overwrite it.
        Files.writeString(configDir.resolve("biomes.json"),
                "{\"minecraft:desert\": {\"id\": \"minecraft:desert\", \"size\": 1.0, \"rarity\": 0.9, \"priority\": false}}");
        ModLoader.load(gameDir, Dist.CLIENT);
        world = Main.createWorld();
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Error output is captured around the start alone and restored in finally, so a failing
        // start does not leave it redirected.
        System.setErr(new PrintStream(log, true));
        try {
            Main.startServer(world);
        } finally {
            System.setErr(err);
        }
        startLog = log.toString();
        // Read now because a later test loads another level, which rewrites this file.
        startCache = read("dimensions_cache.json");
    }

    static JsonObject read(String file) throws Exception {
        return JsonParser.parseString(Files.readString(configDir.resolve(file))).getAsJsonObject();
    }

    @Test
    void startWritesDefaultEntryPerBiomeAndKeepsExistingOnes() throws Exception {
        JsonObject biomes = read("biomes.json");
        // Seven: the six biomes that dimensions place, plus lost_grove, which is only registered.
        assertEquals(7, biomes.size());
        assertEquals(1.0, biomes.getAsJsonObject("examplemod:lost_grove").get("size").getAsDouble());
        // The hand-edited rarity survives the start; the tolerance allows for float storage.
        assertEquals(0.9, biomes.getAsJsonObject("minecraft:desert").get("rarity").getAsDouble(), 1e-6);
    }

    @Test
    void startFilesBiomesByDimensionAndOrphansAsUnresolved() throws Exception {
        JsonObject folders = startCache.getAsJsonObject("folderOfBiome");
        assertEquals("minecraft:overworld", folders.get("minecraft:plains").getAsString());
        assertEquals("minecraft:the_nether", folders.get("minecraft:nether_wastes").getAsString());
        assertEquals("minecraft:the_end", folders.get("minecraft:the_end").getAsString());
        // The caverns dimension's biome is filed under the bare namespace, not under the dimension
        // id.
        assertEquals("examplemod", folders.get("examplemod:glow_caves").getAsString());
        // lost_grove is placed by no dimension, so it lands in the unresolved folder.
        assertEquals("__unresolved__", folders.get("examplemod:lost_grove").getAsString());
        // Folder order: the three vanilla dimensions, then mod folders, then the unresolved folder
        // last.
        assertEquals(List.of("minecraft:overworld", "minecraft:the_nether", "minecraft:the_end", "examplemod", "__unresolved__"),
                BiomeCategoryManager.orderedFolders());
        // The log's count of never-found biomes must say one; the whole captured log is the
        // failure message.
        assertTrue(startLog.contains("1 биом(ов) так и не нашлись"), startLog);
    }

    @Test
    void handEditedEntryCountsInWorldGeneration() {
        MultiNoiseBiomeSource overworld = (MultiNoiseBiomeSource) world.registryOrThrow(Registries.LEVEL_STEM)
                .get(Main.OVERWORLD).generator().getBiomeSource();
        // A rarity below 1 lowers the desert's score: it wins where its climate distance is small
        // enough, and plains stay where it is too far.
        assertEquals("minecraft:desert", idOf(overworld.getNoiseBiome(0, 16, 0, Main.SAMPLER)));
        // At quart x -5 the temperature is -5000, inside the plains band and 8000 from the
        // desert's, too far for the lowered rarity to help.
        assertEquals("minecraft:plains", idOf(overworld.getNoiseBiome(-5, 16, 0, Main.SAMPLER)));
    }

    @Test
    void serverLevelLoadMovesOrphanIntoItsDimensionAndClientLevelIsIgnored() throws Exception {
        ResourceLocation caverns = ResourceLocation.fromNamespaceAndPath("examplemod", "caverns");
        // The key uses the level-stem registry name, as Main.startServer builds its level keys.
        ResourceKey<Level> key = new ResourceKey<>(Registries.LEVEL_STEM.location(), caverns);
        Holder<Biome> orphan = new Holder<>(null, world.registryOrThrow(Registries.BIOME)
                .get(ResourceLocation.fromNamespaceAndPath("examplemod", "lost_grove")));
        // A biome source that can place only lost_grove, so loading a level with it finds the
        // orphan.
        BiomeSource live = new BiomeSource() {
            @Override
            public java.util.Set<Holder<Biome>> possibleBiomes() {
                return java.util.Set.of(orphan);
            }
        };

        // A client level of the same dimension must refile nothing.
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(new ClientLevel(key, world)));
        assertEquals("__unresolved__", BiomeCategoryManager.folderOf("examplemod:lost_grove"));

        // A server level does: the orphan moves into the namespace folder and the cache file is
        // rewritten at once.
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(new ServerLevel(key, world, new ChunkGenerator(live))));
        assertEquals("examplemod", BiomeCategoryManager.folderOf("examplemod:lost_grove"));
        assertEquals("examplemod", read("dimensions_cache.json").getAsJsonObject("folderOfBiome")
                .get("examplemod:lost_grove").getAsString());
    }

    private static String idOf(Holder<Biome> holder) {
        return holder.key().location().toString();
    }
}

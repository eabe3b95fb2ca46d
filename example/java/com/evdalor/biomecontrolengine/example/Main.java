/*
 * The start: does the host's part once. Loads the mod through the stand-in loader, starts a small
 * stand-in world, prints the biome the overworld gives along a row of points, then presses F4, ticks
 * the client and saves the opened editor as editor.png in the game directory.
 */
package com.evdalor.biomecontrolengine.example;

import com.mojang.datafixers.util.Pair;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.LevelStem;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.lwjgl.glfw.GLFW;

public final class Main {
    public static final int F4 = GLFW.GLFW_KEY_F4;
    /** Temperature follows x, so a row along x crosses the overworld's biomes; every other axis is 0. */
    public static final Climate.Sampler SAMPLER = (x, y, z) -> new Climate.TargetPoint(x * 1000L, 0, 0, 0, 0, 0);
    public static final ResourceLocation OVERWORLD = id("minecraft", "overworld");

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        // The directory is made absolute so the path printed for editor.png is complete; without
        // an argument it is "run" under the working directory.
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath();
        ModLoader.load(gameDir, Dist.CLIENT);
        RegistryAccess world = createWorld();
        startServer(world);

        // The overworld stem is registered first in createWorld, and its generator holds a
        // MultiNoiseBiomeSource, so this cast holds for the world built here.
        MultiNoiseBiomeSource overworld = (MultiNoiseBiomeSource) world.registryOrThrow(Registries.LEVEL_STEM)
                .get(OVERWORLD).generator().getBiomeSource();
        // Quart x runs -8..8 in steps of 2, nine samples printed as block x -32..32. SAMPLER turns
        // x into a temperature of x*1000, so x=-4 reads -4000, inside plains' band, and x=4 reads
        // 4000, inside desert's.
        for (int x = -8; x <= 8; x += 2) {
            // Quart y 64 >> 2 = 16 is block 64.
            Holder<Biome> biome = overworld.getNoiseBiome(x, 64 >> 2, 0, SAMPLER);
            System.out.printf("x=%3d y=64: %s%n", x * 4, biome.key().location());
        }

        // The press is only queued; the tick consumes it. It opens the editor only because no
        // screen is open yet.
        KeyMapping.press(F4);
        Minecraft.getInstance().tick();
        File png = gameDir.resolve("editor.png").toFile();
        ImageIO.write(Minecraft.getInstance().render(0, 0).image(), "png", png);
        System.out.println("Editor drawn to " + png);
    }

    /**
     * Overworld, nether and end, a dimension of a mod that is not loaded, and one registered biome
     * that no dimension places.
     */
    public static RegistryAccess createWorld() {
        Registry<Biome> biomes = new Registry<>(Registries.BIOME);
        Registry<LevelStem> stems = new Registry<>(Registries.LEVEL_STEM);
        // Temperature is split into three adjacent bands: plains [-10000, -3000], forest [-3000,
        // 3000] and desert [3000, 10000]. The bands meet at ±3000.
        stems.register(OVERWORLD, stem(
                point(biomes, "minecraft", "plains", -10000, -3000),
                point(biomes, "minecraft", "forest", -3000, 3000),
                point(biomes, "minecraft", "desert", 3000, 10000)));
        stems.register(id("minecraft", "the_nether"), stem(point(biomes, "minecraft", "nether_wastes", -10000, 10000)));
        stems.register(id("minecraft", "the_end"), stem(point(biomes, "minecraft", "the_end", -10000, 10000)));
        // Its biome is expected to be filed under the namespace "examplemod", not under the
        // dimension id.
        stems.register(id("examplemod", "caverns"), stem(point(biomes, "examplemod", "glow_caves", -10000, 10000)));
        // This is registered directly rather than through point(), so no stem lists it and the
        // start scan files it as unresolved.
        biomes.register(id("examplemod", "lost_grove"), new Biome());
        return new RegistryAccess(biomes, stems);
    }

    /** Posts what a starting server posts: about to start, a load per level, started. */
    public static void startServer(RegistryAccess world) {
        MinecraftServer server = new MinecraftServer(world);
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        for (Map.Entry<ResourceKey<LevelStem>, LevelStem> stem : world.registryOrThrow(Registries.LEVEL_STEM).entrySet()) {
            // Each level key reuses its stem's registry and location, so a level and its stem
            // share one id.
            ResourceKey<Level> dimension = new ResourceKey<>(stem.getKey().registry(), stem.getKey().location());
            NeoForge.EVENT_BUS.post(new LevelEvent.Load(new ServerLevel(dimension, world, stem.getValue().generator())));
        }
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    @SafeVarargs
    private static LevelStem stem(Pair<Climate.ParameterPoint, Holder<Biome>>... points) {
        // The points are copied into an ArrayList rather than passed as the fixed list from
        // List.of.
        return new LevelStem(new ChunkGenerator(new MultiNoiseBiomeSource(new Climate.ParameterList<>(new ArrayList<>(List.of(points))))));
    }

    /** A biome placed where temperature is in [min, max]; every other axis spans its whole range. */
    private static Pair<Climate.ParameterPoint, Holder<Biome>> point(Registry<Biome> biomes, String namespace, String path, long min, long max) {
        // SAMPLER sets every axis but temperature to 0, which always lies inside [-10000, 10000],
        // so only temperature decides.
        Climate.Parameter any = new Climate.Parameter(-10000, 10000);
        Climate.ParameterPoint point = new Climate.ParameterPoint(new Climate.Parameter(min, max), any, any, any, any, any, 0L);
        return Pair.of(point, biomes.register(id(namespace, path), new Biome()));
    }

    private static ResourceLocation id(String namespace, String path) {
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }
}

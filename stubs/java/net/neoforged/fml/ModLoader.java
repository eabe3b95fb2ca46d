/*
 * Stand-in for NeoForge's mod loading (not NeoForge code), used by the example and the tests alike:
 * sets the game directory and side, finds the mod by its neoforge.mods.toml, constructs its @Mod
 * class with a real mod bus, registers its @EventBusSubscriber classes on the game bus for this side
 * and, on the client, posts RegisterKeyMappingsEvent on the mod bus.
 */
package net.neoforged.fml;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.launch.MixinClassLoader;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ModLoader {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    private ModLoader() {
    }

    public static ModContainer load(Path gameDir, Dist dist) throws Exception {
        FMLPaths.setGameDir(gameDir);
        FMLEnvironment.dist = dist;
        ModContainer container = new ModContainer(MixinClassLoader.modsToml("modId"), MixinClassLoader.modsToml("displayName"));
        ModList.get().add(container);
        IEventBus modBus = BusBuilder.builder().build();

        ClassLoader loader = ModLoader.class.getClassLoader();
        URL toml = loader.getResource(MixinClassLoader.MODS_TOML);
        Path root = Path.of(toml.toURI()).getParent().getParent();
        List<Path> classFiles;
        try (Stream<Path> files = Files.walk(root)) {
            classFiles = files.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : classFiles) {
            String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
            if (!bytes.contains(MOD) && !bytes.contains(SUBSCRIBER)) continue;
            String relative = root.relativize(file).toString();
            String name = relative.substring(0, relative.length() - ".class".length()).replace(File.separatorChar, '.');
            Class<?> type = Class.forName(name, false, loader);
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(container.getModId())) {
                type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            }
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            // The annotation's modid is never checked, so every subscriber class under the scan
            // root is registered; NeoForge registers one only for the mod it belongs to.
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(dist)) {
                NeoForge.EVENT_BUS.register(type);
            }
        }
        if (dist == Dist.CLIENT) modBus.post(new RegisterKeyMappingsEvent());
        return container;
    }
}

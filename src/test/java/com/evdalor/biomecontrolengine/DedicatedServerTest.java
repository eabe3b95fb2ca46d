/*
 * Loads the mod as a dedicated server and checks that the client parts stay off: no config screen
 * factory is registered and the editor key gets no click from F4. Starting the example world must
 * still write biomes.json and dimensions_cache.json under config/biomecontrolengine, so the biome
 * scan runs on this side too.
 */
package com.evdalor.biomecontrolengine;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evdalor.biomecontrolengine.client.ClientSetup;
import com.evdalor.biomecontrolengine.example.Main;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DedicatedServerTest {

    @Test
    void dedicatedServerSkipsClientPartsButStillScans(@TempDir Path gameDir) throws Exception {
        ModContainer container = ModLoader.load(gameDir, Dist.DEDICATED_SERVER);

        assertTrue(container.getCustomExtension(IConfigScreenFactory.class).isEmpty());
        // The key is pressed before the check, so the assertion below would catch an editor key
        // that received F4 on a server.
        KeyMapping.press(Main.F4);
        assertFalse(ClientSetup.KEY_OPEN_EDITOR.consumeClick());

        Main.startServer(Main.createWorld());
        assertTrue(Files.exists(gameDir.resolve("config/biomecontrolengine/biomes.json")));
        assertTrue(Files.exists(gameDir.resolve("config/biomecontrolengine/dimensions_cache.json")));
    }
}

/*
 * Loads the mod on the client and checks its two client hooks: the editor key receives F4 presses,
 * and the config screen factory on the mod container builds the editor. The editor keeps the
 * screen it was opened from as its parent, and closing it must restore exactly that screen.
 */
package com.evdalor.biomecontrolengine;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evdalor.biomecontrolengine.client.ClientSetup;
import com.evdalor.biomecontrolengine.client.gui.BiomeControlEngineScreen;
import com.evdalor.biomecontrolengine.example.Main;

import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModLoadingTest {

    @Test
    void clientLoadRegistersKeyMappingAndConfigScreenFactory(@TempDir Path gameDir) throws Exception {
        ModContainer container = ModLoader.load(gameDir, Dist.CLIENT);

        KeyMapping.press(Main.F4);
        assertTrue(ClientSetup.KEY_OPEN_EDITOR.consumeClick());

        // The title screen plays the role of the mod list that opens the config screen.
        TitleScreen modList = new TitleScreen();
        // orElseThrow fails the test outright when no factory was registered on the container.
        var editor = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, modList);
        assertTrue(editor instanceof BiomeControlEngineScreen);
        Minecraft.getInstance().setScreen(editor);
        editor.onClose();
        // assertSame rather than a type check: the very parent instance must come back, not a new
        // screen of the same kind.
        assertSame(modList, Minecraft.getInstance().screen);
    }
}

/*
 * Opens the editor on the client before any world has started, the way a player reaches it. The
 * menu button must sit in the top-right corner of the title, pause and options screens, open the
 * editor showing its empty-list hint and return to that menu on Done. Any other screen gets no
 * button. F4 opens the editor only when no screen is open.
 */
package com.evdalor.biomecontrolengine.client;

import static com.evdalor.biomecontrolengine.client.ScreenDriver.button;
import static com.evdalor.biomecontrolengine.client.ScreenDriver.click;
import static com.evdalor.biomecontrolengine.client.ScreenDriver.press;
import static com.evdalor.biomecontrolengine.client.ScreenDriver.screen;
import static com.evdalor.biomecontrolengine.client.ScreenDriver.shows;
import static com.evdalor.biomecontrolengine.client.ScreenDriver.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evdalor.biomecontrolengine.client.gui.BceMenuButton;
import com.evdalor.biomecontrolengine.client.gui.BiomeControlEngineScreen;
import com.evdalor.biomecontrolengine.example.Main;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client before any world has started: no biome is known yet. */
class EditorOpeningTest {
    /**
     * Shared client instance; each test sets the current screen it needs before acting.
     */
    static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void load(@TempDir Path gameDir) throws Exception {
        ModLoader.load(gameDir, Dist.CLIENT);
    }

    @Test
    void menuButtonOpensEditorFromTitlePauseAndOptionsAndDoneReturns() {
        for (Screen menu : List.of(new TitleScreen(), new PauseScreen(), new OptionsScreen())) {
            MC.setScreen(menu);
            BceMenuButton button = widgets(BceMenuButton.class).get(0);
            // On the 640-wide screen the expected x is 640 minus 22 minus a 6 margin, which is
            // 612; y keeps the same 6 margin from the top.
            assertEquals(640 - 22 - 6, button.getX());
            assertEquals(6, button.getY());

            press(button);
            assertTrue(screen() instanceof BiomeControlEngineScreen);
            assertTrue(shows("No biomes known yet. Open a world once so the biome list is filled in."));
            press(button("Done"));
            // Done must return to the menu the editor was opened from, not to a fresh copy of it.
            assertSame(menu, screen());
        }
        // An anonymous plain Screen is none of the three menus, so no button may be added to it.
        MC.setScreen(new Screen(Component.empty()) {
        });
        assertTrue(widgets(BceMenuButton.class).isEmpty());
    }

    @Test
    void f4OpensEditorOnlyWhenNoScreenIsOpen() {
        MC.setScreen(null);
        KeyMapping.press(Main.F4);
        MC.tick();
        Screen editor = screen();
        assertTrue(editor instanceof BiomeControlEngineScreen);

        // A second F4 while the editor is open must neither reopen nor replace it.
        KeyMapping.press(Main.F4);
        MC.tick();
        assertSame(editor, screen());
        // The press made while the editor was open must not carry over and open it again on the
        // next tick.
        MC.setScreen(null);
        MC.tick();
        assertNull(screen());
    }
}

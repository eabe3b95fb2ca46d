/*
 * Drives the editor over the example world through ScreenDriver and checks the biome browser and
 * the settings panel against what is saved. The world, the scan and the config directory are set
 * up once for the class; each test then starts from reset settings, no saved window geometry and a
 * new editor screen. Rows are read from one rendered frame: folders in dimension order, collapsed,
 * with customized/total counts, then biome ids once a folder is open. Slider clicks are checked
 * against biomes.json right away, so every change must be written before the click returns.
 */
package com.evdalor.biomecontrolengine.client;

import static com.evdalor.biomecontrolengine.client.ScreenDriver.button;
import static com.evdalor.biomecontrolengine.client.ScreenDriver.clickRow;
import static com.evdalor.biomecontrolengine.client.ScreenDriver.drag;
import static com.evdalor.biomecontrolengine.client.ScreenDriver.press;
import static com.evdalor.biomecontrolengine.client.ScreenDriver.rows;
import static com.evdalor.biomecontrolengine.client.ScreenDriver.shows;
import static com.evdalor.biomecontrolengine.client.ScreenDriver.slide;
import static com.evdalor.biomecontrolengine.client.ScreenDriver.sliders;
import static com.evdalor.biomecontrolengine.client.ScreenDriver.type;
import static com.evdalor.biomecontrolengine.client.ScreenDriver.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evdalor.biomecontrolengine.client.gui.BiomeControlEngineScreen;
import com.evdalor.biomecontrolengine.config.BiomeConfigManager;
import com.evdalor.biomecontrolengine.example.Main;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.EditBox;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The editor over the example world, on a 640×360 screen; the browser starts at (0, 0), 221×328. */
class EditorScreenTest {
    @TempDir
    static Path gameDir;
    /**
     * Set once in start and read by saved; it is the mod's folder inside the temporary game
     * directory.
     */
    static Path configDir;

    @BeforeAll
    static void start() throws Exception {
        ModLoader.load(gameDir, Dist.CLIENT);
        Main.startServer(Main.createWorld());
        configDir = gameDir.resolve("config/biomecontrolengine");
    }

    @BeforeEach
    void openFreshEditor() throws Exception {
        // Undoing earlier customizations and deleting the saved geometry lets the tests run in any
        // order.
        BiomeConfigManager.resetAll();
        Files.deleteIfExists(configDir.resolve("browser_window.json"));
        Minecraft.getInstance().setScreen(new BiomeControlEngineScreen(null));
    }

    static JsonObject saved(String biome) throws Exception {
        return JsonParser.parseString(Files.readString(configDir.resolve("biomes.json"))).getAsJsonObject().getAsJsonObject(biome);
    }

    /**
     * Row 0 opens Overworld, whose biomes are listed alphabetically, so row 1 then becomes
     * minecraft:desert.
     */
    static void selectDesert() {
        clickRow(0);
        clickRow(1);
    }

    @Test
    void foldersComeInOrderCollapsedAndAClickTogglesOne() {
        List<String> collapsed = List.of("▶ Overworld (0/3)", "▶ Nether (0/1)", "▶ The End (0/1)", "▶ Examplemod (0/1)", "▶ Unresolved (0/1)");
        assertEquals(collapsed, rows());
        // Seven biomes in total: three overworld, one each in nether, end and examplemod, plus the
        // orphan.
        assertTrue(shows("Customized: 0 of 7"));
        clickRow(0);
        assertEquals(List.of("▼ Overworld (0/3)", "minecraft:desert", "minecraft:forest", "minecraft:plains"), rows().subList(0, 4));
        clickRow(0);
        assertEquals(collapsed, rows());
    }

    @Test
    void searchShowsOnlyMatchingIdsWithTheirFolderExpanded() {
        press(widgets(EditBox.class).get(0));
        type("DES");
        // The match ignores case, and the folder count follows the filter, showing 0 of 1.
        assertEquals(List.of("▼ Overworld (0/1)", "minecraft:desert"), rows());
    }

    @Test
    void searchStillWorksAfterTheScreenIsLaidOutAgain() {
        // Calling init again rebuilds the widgets; the search box found afterwards must still
        // filter the list.
        ScreenDriver.screen().init(Minecraft.getInstance(), 640, 360);
        press(searchBox());
        type("DES");
        assertEquals(List.of("▼ Overworld (0/1)", "minecraft:desert"), rows());
    }

    @Test
    void movingTheSizeSliderSavesAtOnceAndUpdatesCounterAndList() throws Exception {
        selectDesert();
        assertEquals(4, sliders().size());
        // Clicking the right end of the first slider sets the largest size, saved as 4.0 within a
        // small tolerance.
        slide(sliders().get(0), 1.0);
        assertEquals(4.0, saved("minecraft:desert").get("size").getAsDouble(), 1e-4);
        // One changed biome raises both the total counter and the Overworld folder count.
        assertTrue(shows("Customized: 1 of 7"));
        assertEquals("▼ Overworld (1/3)", rows().get(0));
    }

    @Test
    void minYInsideItsNoLimitBandIsStoredAsNoBound() throws Exception {
        selectDesert();
        // Halfway along the Min Y slider stores 120.
        slide(sliders().get(2), 0.5);
        assertEquals(120, saved("minecraft:desert").get("minY").getAsInt());
        // Near the left end the value falls in the no-limit band, so the minY key is dropped from
        // the entry instead of stored.
        slide(sliders().get(2), 0.02);
        assertFalse(saved("minecraft:desert").has("minY"));
        assertTrue(shows("Min Y: no limit"));
    }

    @Test
    void unresolvedBiomeShowsReasonsInsteadOfSliders() {
        // Row 4 is the Unresolved folder; opening it makes row 5 the orphan examplemod:lost_grove.
        clickRow(4);
        clickRow(5);
        assertTrue(sliders().isEmpty());
        assertTrue(shows("This biome was not found in any dimension."));
        assertTrue(shows("The mod \"examplemod\" that owns this biome is not loaded."));
        // With no sliders to reset, the Reset button stays inactive.
        assertFalse(button("Reset").active);
    }

    @Test
    void resetSelectedAndResetAllWriteDefaultsBack() throws Exception {
        selectDesert();
        slide(sliders().get(0), 1.0);
        // With Overworld still open, row 3 is minecraft:plains; its second slider at 0 is checked
        // below as the rarity.
        clickRow(3);
        slide(sliders().get(1), 0.0);
        assertTrue(shows("Customized: 2 of 7"));

        // Reset affects only the selected biome: the plains rarity returns to 1.0 while the desert
        // keeps its size of 4.0.
        press(button("Reset"));
        assertEquals(1.0, saved("minecraft:plains").get("rarity").getAsDouble());
        assertEquals(4.0, saved("minecraft:desert").get("size").getAsDouble(), 1e-4);
        press(button("Reset all"));
        assertEquals(1.0, saved("minecraft:desert").get("size").getAsDouble());
        assertTrue(shows("Customized: 0 of 7"));
    }

    @Test
    void browserWindowMovesAndResizesOnScreenAndIsRestoredOnReopen() {
        // Dragging the title bar by (50, 20) moves the browser from (0, 0) to (50, 20); the search
        // box sits 8 right of the window edge, hence 58.
        drag(100, 5, 150, 25);
        assertEquals(58, searchBox().getX());
        // Dragging the bottom-right corner far off screen stops the right edge at 640, a width of
        // 640 - 50 = 590, and the list is 16 narrower than the window.
        drag(267, 344, 2000, 2000);
        assertEquals(590 - 16, list().getWidth());
        // Dragging the corner to (0, 0) stops at a width of 140.
        drag(636, 356, 0, 0);
        assertEquals(140 - 16, list().getWidth());
        // Dragging the title past the screen corner keeps the window on screen, so x ends at 640 -
        // 140 = 500.
        drag(60, 25, 2000, 2000);
        assertEquals(500 + 8, searchBox().getX());

        // A new screen reads browser_window.json, so the moved and resized window comes back
        // unchanged.
        Minecraft.getInstance().setScreen(new BiomeControlEngineScreen(null));
        assertEquals(500 + 8, searchBox().getX());
        assertEquals(270 + 12, searchBox().getY());
        assertEquals(140 - 16, list().getWidth());
    }

    @Test
    void unreadableSavedGeometryOpensTheBrowserAtItsDefaults() throws Exception {
        // Truncated JSON must not stop the editor from opening; the browser falls back to x 0, so
        // the search box is at 8.
        Files.writeString(configDir.resolve("browser_window.json"), "{\"x\": 500,");
        Minecraft.getInstance().setScreen(new BiomeControlEngineScreen(null));
        assertEquals(8, searchBox().getX());
    }

    static EditBox searchBox() {
        return widgets(EditBox.class).get(0);
    }

    static AbstractSelectionList<?> list() {
        return widgets(AbstractSelectionList.class).get(0);
    }
}

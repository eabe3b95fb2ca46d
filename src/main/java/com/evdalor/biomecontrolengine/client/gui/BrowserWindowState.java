package com.evdalor.biomecontrolengine.client.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.evdalor.biomecontrolengine.BiomeControlEngineMod;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Position and size of the biome browser window, persisted in browser_window.json next to the mod's
 * other files so the window reopens where it was left.
 */
public class BrowserWindowState {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * This is resolved once, when the class loads, so a config directory set up later is not seen.
     * It lands in config/biomecontrolengine, where the tests look.
     */
    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve(BiomeControlEngineMod.MODID);
    private static final Path STATE_FILE = CONFIG_DIR.resolve("browser_window.json");

    /**
     * The fields are public and named as in the JSON so that Gson reads and writes them directly.
     * A key missing from the file leaves its field at 0.
     */
    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * The saved geometry, or the given defaults when nothing was saved or the file cannot be read.
     */
    public static BrowserWindowState loadOrDefault(int x, int y, int width, int height) {
        // A truncated file such as {"x": 500, throws JsonParseException. That is logged and the
        // defaults are returned, the same as when no file exists.
        try {
            if (Files.exists(STATE_FILE)) {
                try (Reader r = Files.newBufferedReader(STATE_FILE, StandardCharsets.UTF_8)) {
                    BrowserWindowState saved = GSON.fromJson(r, BrowserWindowState.class);
                    // An empty file yields null, which falls through to the defaults.
                    if (saved != null) return saved;
                }
            }
        } catch (IOException | JsonParseException e) {
            BiomeControlEngineMod.LOGGER.error("Biome Control Engine: не удалось прочитать browser_window.json", e);
        }
        BrowserWindowState state = new BrowserWindowState();
        state.x = x;
        state.y = y;
        state.width = width;
        state.height = height;
        return state;
    }

    /**
     * The directory is created first because nothing may exist before the first save. Failures are
     * only logged, never thrown to the caller.
     */
    public void save() {
        try {
            Files.createDirectories(CONFIG_DIR);
            try (Writer w = Files.newBufferedWriter(STATE_FILE, StandardCharsets.UTF_8)) {
                GSON.toJson(this, w);
            }
        } catch (IOException e) {
            BiomeControlEngineMod.LOGGER.error("Biome Control Engine: не удалось сохранить browser_window.json", e);
        }
    }
}

/*
 * Keeps per-biome size, rarity, height-bound and priority settings in one process-wide map that is
 * backed by biomes.json in the mod's config folder. loadFromDisk fills the map at most once per
 * process, and every public method other than getVersion and saveToDisk calls it first, so
 * whichever call comes first triggers the read. scanAndSync adds defaults for registry biomes the
 * file lacks. update, updateHeightRange and resetAll replace entries, rewrite the whole file and
 * bump VERSION, which BiomeWeightCache compares to decide when to rebuild. Lookups of unknown ids
 * return neutral values: 1.0 multipliers, null bounds and no priority.
 */
package com.evdalor.biomecontrolengine.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.evdalor.biomecontrolengine.BiomeControlEngineMod;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.fml.loading.FMLPaths;

public class BiomeConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve(BiomeControlEngineMod.MODID);
    private static final Path CONFIG_FILE = CONFIG_DIR.resolve("biomes.json");

    /**
     * Keyed by the biome id in ResourceLocation string form, for example "minecraft:plains". The
     * concurrent map lets the unsynchronized getters read while synchronized methods write.
     */
    private static final Map<String, BiomeEntry> ENTRIES =
        new ConcurrentHashMap<>();

    private static volatile boolean loaded = false;
    // Bumped on every config change so caches know to rebuild.
    private static final AtomicInteger VERSION = new AtomicInteger(0);


    public static int getVersion() {
        return VERSION.get();
    }

    private BiomeConfigManager() {
    }

    /**
     * Loading before the registry scan matters: values read from the file are already present, so
     * containsKey skips them and user settings are never replaced by defaults.
     */
    public static synchronized void scanAndSync(RegistryAccess registryAccess) {
        loadFromDisk();

        Registry<Biome> biomeRegistry =
            registryAccess.registryOrThrow(Registries.BIOME);

        boolean changed = false;
        for (ResourceLocation id : biomeRegistry.keySet()) {
            String key = id.toString();
            if (!ENTRIES.containsKey(key)) {
                ENTRIES.put(key, BiomeEntry.defaults(key));
                changed = true;
            }
        }

        // Writes when a biome was added, and also when no biome was new but the file is missing,
        // so the file exists after the first sync.
        if (changed || !Files.exists(CONFIG_FILE)) {
            saveToDisk();
            VERSION.incrementAndGet();
            BiomeControlEngineMod.LOGGER.info(
                "Biome Control Engine: конфиг биомов обновлён ({} записей)",
                ENTRIES.size()
            );
        }
    }

    private static synchronized void loadFromDisk() {
        if (loaded) return;
        // The flag is set before the read, so a missing or broken file is not read again on every
        // later accessor call.
        loaded = true;
        try {
            if (Files.exists(CONFIG_FILE)) {
                try (Reader r = Files.newBufferedReader(CONFIG_FILE, StandardCharsets.UTF_8)) {
                    Type type = new TypeToken<Map<String, BiomeEntry>>() {}.getType();
                    // Gson returns null for an empty file, which is handled by the check below.
                    // putAll merges the file over the map, so ids not in the file keep whatever
                    // they already held.
                    Map<String, BiomeEntry> data = GSON.fromJson(r, type);
                    if (data != null) {
                        ENTRIES.putAll(data);
                    }
                } catch (JsonParseException e) {
                    // An unreadable file is copied aside first, since the next save writes the
                    // in-memory map over biomes.json.
                    Files.copy(CONFIG_FILE, CONFIG_DIR.resolve("biomes.json.broken"), StandardCopyOption.REPLACE_EXISTING);
                    // Rethrown so the outer catch logs it; the map stays without the file's data.
                    throw e;
                }
            }
        } catch (IOException | JsonParseException e) {
            // Read failures are only logged, and the manager carries on with the in-memory map.
            BiomeControlEngineMod.LOGGER.error("Biome Control Engine: не удалось прочитать biomes.json", e);
        }
    }

    public static synchronized void saveToDisk() {
        try {
            Files.createDirectories(CONFIG_DIR);
            try (Writer w = Files.newBufferedWriter(CONFIG_FILE, StandardCharsets.UTF_8)) {
                // The TreeMap copy writes keys in sorted order, so "minecraft:badlands" comes
                // before "minecraft:beach" and the file layout is stable between saves.
                Map<String, BiomeEntry> sorted = new TreeMap<>(ENTRIES);
                GSON.toJson(sorted, new TypeToken<Map<String, BiomeEntry>>() {}.getType(), w);
            }
        } catch (IOException e) {
            BiomeControlEngineMod.LOGGER.error("Biome Control Engine: не удалось сохранить biomes.json", e);
        }
    }

    public static Collection<BiomeEntry> getAllEntries() {
        loadFromDisk();
        // Returns the map's live values view, so later updates show through it.
        return ENTRIES.values();
    }

    public static int getTotalCount() {
        loadFromDisk();
        return ENTRIES.size();
    }

    public static int getCustomizedCount() {
        loadFromDisk();
        int count = 0;
        for (BiomeEntry e : ENTRIES.values()) {
            if (isCustomized(e)) count++;
        }
        return count;
    }

    /**
     * Counts an entry as customized when any tuning field differs from its default, for example
     * size 1.0 with rarity 1.5. The priority flag is left out because it is derived from this
     * test.
     */
    private static boolean isCustomized(BiomeEntry e) {
        return e.size() != 1.0f || e.rarity() != 1.0f
            || e.minY() != null || e.maxY() != null;
    }

    /**
     * Priority is turned on exactly when the entry is customized. Setting size and rarity back to
     * 1.0 and clearing both bounds therefore turns priority off again.
     */
    private static boolean autoPriority(BiomeEntry e) {
        return isCustomized(e);
    }

    public static BiomeEntry get(String biomeId) {
        loadFromDisk();
        // Unlike the getters below, this inserts a default entry for an unknown id. The new entry
        // reaches disk only on the next save.
        return ENTRIES.computeIfAbsent(biomeId, BiomeEntry::defaults);
    }

    public static void update(String biomeId, float size, float rarity) {
        loadFromDisk();
        BiomeEntry updated = get(biomeId).withSizeRarity(size, rarity);
        updated = updated.withPriority(autoPriority(updated));
        ENTRIES.put(biomeId, updated);
        // The save comes before the version bump. A cache rebuilt because of the new version
        // therefore reads the map after this entry is in place.
        saveToDisk();
        VERSION.incrementAndGet();
    }

    public static void updateHeightRange(String biomeId, Integer minY, Integer maxY) {
        loadFromDisk();
        BiomeEntry updated = get(biomeId).withHeightRange(minY, maxY);
        updated = updated.withPriority(autoPriority(updated));
        ENTRIES.put(biomeId, updated);
        saveToDisk();
        VERSION.incrementAndGet();
    }

    public static synchronized void resetAll() {
        loadFromDisk();
        // Every key is kept, including ids no longer in the registry; only the values return to
        // defaults. Putting to existing keys while iterating is allowed on a ConcurrentHashMap.
        for (String key : ENTRIES.keySet()) {
            ENTRIES.put(key, BiomeEntry.defaults(key));
        }
        saveToDisk();
        VERSION.incrementAndGet();
    }

    public static float getSizeMultiplier(String biomeId) {
        loadFromDisk();
        BiomeEntry e = ENTRIES.get(biomeId);
        // A missing id yields the neutral 1.0 without adding an entry to the map.
        return e == null ? 1.0f : e.size();
    }

    public static float getRarityMultiplier(String biomeId) {
        loadFromDisk();
        BiomeEntry e = ENTRIES.get(biomeId);
        return e == null ? 1.0f : e.rarity();
    }

    public static Integer getMinY(String biomeId) {
        loadFromDisk();
        BiomeEntry e = ENTRIES.get(biomeId);
        // Null means this biome has no lower bound.
        return e == null ? null : e.minY();
    }

    public static Integer getMaxY(String biomeId) {
        loadFromDisk();
        BiomeEntry e = ENTRIES.get(biomeId);
        return e == null ? null : e.maxY();
    }

    public static boolean getPriority(String biomeId) {
        loadFromDisk();
        BiomeEntry e = ENTRIES.get(biomeId);
        // False both for a missing id and for an uncustomized entry.
        return e != null && e.priority();
    }
}

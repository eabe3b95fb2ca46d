/*
 * Maintains a map from each biome id to a folder key and an ordered list of known folders, and
 * persists both as JSON in the mod's config directory. A folder key is a vanilla dimension, or the
 * namespace of a modded dimension whose biome source can produce that biome. The scans, folderOf
 * and orderedFolders first load the cache once, so assignments from earlier runs carry over. Scans
 * only add entries or upgrade unresolved ones, and they work on copies that applyAndMaybeSave
 * swaps into the shared state and writes back when anything changed. Registry biomes that no
 * scanned source yields are parked in the unresolved folder until a level scan claims them.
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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.dimension.LevelStem;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

public class BiomeCategoryManager {

    public static final String FOLDER_OVERWORLD = "minecraft:overworld";
    public static final String FOLDER_NETHER = "minecraft:the_nether";
    public static final String FOLDER_END = "minecraft:the_end";
    public static final String FOLDER_UNRESOLVED = "__unresolved__";

    /**
     * Pretty printing keeps the cache readable by hand; disabling HTML escaping writes characters
     * such as '&' literally instead of as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve(BiomeControlEngineMod.MODID);
    private static final Path CACHE_FILE = CONFIG_DIR.resolve("dimensions_cache.json");

    /**
     * Maps a biome id string to its folder key. It is concurrent because folderOf reads it without
     * taking the class lock.
     */
    private static final Map<String, String> FOLDER_OF_BIOME = new ConcurrentHashMap<>();
    /**
     * Holds folder keys in discovery order and is saved as folderOrder; the scans check contains
     * before each add to avoid duplicates.
     */
    private static final List<String> KNOWN_FOLDERS = new ArrayList<>();
    /**
     * Set once the cache has been read, or a read has been attempted, so later calls reuse the
     * in-memory state instead of rereading the file.
     */
    private static volatile boolean loaded = false;

    private BiomeCategoryManager() {}

    public static synchronized void scanAndSync(RegistryAccess registryAccess) {
        loadFromDisk();

        Registry<Biome> biomeRegistry = registryAccess.registryOrThrow(Registries.BIOME);
        Registry<LevelStem> stemRegistry = registryAccess.registryOrThrow(Registries.LEVEL_STEM);

        // Working on copies lets applyAndMaybeSave compare the old state with the new one to
        // decide whether the file must be rewritten.
        Map<String, String> merged = new LinkedHashMap<>(FOLDER_OF_BIOME);
        List<String> folders = new ArrayList<>(KNOWN_FOLDERS);

        for (Map.Entry<ResourceKey<LevelStem>, LevelStem> dimEntry : stemRegistry.entrySet()) {
            ResourceLocation dimId = dimEntry.getKey().location();
            BiomeSource biomeSource;
            // A dimension whose generator cannot supply a biome source is logged and skipped, so
            // one broken dimension does not abort the whole scan; its biomes may then end up
            // unresolved.
            try {
                biomeSource = dimEntry.getValue().generator().getBiomeSource();
            } catch (Exception ex) {
                BiomeControlEngineMod.LOGGER.warn("Biome Control Engine: не удалось получить biome source измерения {}", dimId, ex);
                continue;
            }
            String folderKey = folderKeyFor(dimId);
            if (!folders.contains(folderKey)) folders.add(folderKey);
            mergeFromSource(merged, biomeRegistry, biomeSource, folderKey);
        }

        // Биомы из реестра, не найденные ни в одном измерении, попадают
        // в отдельную папку "unresolved".
        for (ResourceLocation id : biomeRegistry.keySet()) {
            // putIfAbsent keeps every existing assignment, including those loaded from the cache;
            // only biomes with no folder at all become unresolved.
            merged.putIfAbsent(id.toString(), FOLDER_UNRESOLVED);
        }
        // The unresolved folder is listed only if some biome actually uses it. Once listed it
        // stays, even after later scans claim every such biome.
        if (!folders.contains(FOLDER_UNRESOLVED) && merged.containsValue(FOLDER_UNRESOLVED)) {
            folders.add(FOLDER_UNRESOLVED);
        }

        applyAndMaybeSave(merged, folders);
    }

    /**
     * Called for each loaded server level with its generator's live biome source, so biomes still
     * unresolved after the startup scan can be claimed here.
     */
    public static synchronized void scanLevel(ResourceKey<Level> dimensionKey, RegistryAccess registryAccess, BiomeSource liveBiomeSource) {
        if (liveBiomeSource == null) return;

        loadFromDisk();
        Registry<Biome> biomeRegistry = registryAccess.registryOrThrow(Registries.BIOME);
        String folderKey = folderKeyFor(dimensionKey.location());

        Map<String, String> merged = new LinkedHashMap<>(FOLDER_OF_BIOME);
        List<String> folders = new ArrayList<>(KNOWN_FOLDERS);

        if (!folders.contains(folderKey)) {
            folders.add(folderKey);
        }

        mergeFromSource(merged, biomeRegistry, liveBiomeSource, folderKey);

        applyAndMaybeSave(merged, folders);
    }

    // Возвращает список причин, почему биом мог не попасть ни в одно измерение:
    // всегда общая причина, плюс отсутствие мода, если namespace биома не загружен.
    public static List<Component> explainUnresolvedReasons(String biomeId) {
        List<Component> reasons = new ArrayList<>();
        reasons.add(Component.translatable("biomecontrolengine.screen.unresolved_reason_generic"));

        ResourceLocation loc = ResourceLocation.tryParse(biomeId);
        // Vanilla ids never get the missing-mod reason, and ids that cannot be parsed get only the
        // generic reason.
        if (loc != null && !loc.getNamespace().equals("minecraft") && !ModList.get().isLoaded(loc.getNamespace())) {
            reasons.add(Component.translatable("biomecontrolengine.screen.unresolved_reason_mod_missing", loc.getNamespace()));
        }
        return reasons;
    }

    // Пишет в лог одно обобщённое предупреждение, если остались биомы без измерения.
    public static synchronized void logUnresolvedSummary() {
        // Counts over the in-memory map, which also holds entries loaded from the cache of earlier
        // runs.
        long unresolvedCount = FOLDER_OF_BIOME.values().stream().filter(FOLDER_UNRESOLVED::equals).count();

        if (unresolvedCount > 0) {
            BiomeControlEngineMod.LOGGER.warn(
                    "Biome Control Engine: после загрузки всех измерений {} биом(ов) так и не нашлись ни в одном biome source - см. папку \"{}\" в браузере биомов (похоже на реальный конфликт модов/датапаков)",
                    unresolvedCount,
                    FOLDER_UNRESOLVED
            );
        }
    }

    /**
     * The first folder to claim a biome keeps it. For example, if plains is already in the
     * overworld, a modded dimension whose source also yields plains leaves it there; only missing
     * or unresolved entries are overwritten.
     */
    private static void mergeFromSource(Map<String, String> target, Registry<Biome> biomeRegistry, BiomeSource source, String folderKey) {
        for (Holder<Biome> holder : source.possibleBiomes()) {
            ResourceLocation biomeId = biomeRegistry.getKey(holder.value());
            // A biome that is not in this registry has no id, so it is skipped.
            if (biomeId == null) continue;
            String key = biomeId.toString();
            String current = target.get(key);
            if (current == null || current.equals(FOLDER_UNRESOLVED)) {
                target.put(key, folderKey);
            }
        }
    }

    private static void applyAndMaybeSave(Map<String, String> merged, List<String> folders) {
        // The comparison must happen before the overwrite, because afterwards the two would always
        // be equal. List equality depends on order, so a reordered folder list also counts as a
        // change.
        boolean changed = !merged.equals(FOLDER_OF_BIOME) || !folders.equals(KNOWN_FOLDERS);

        FOLDER_OF_BIOME.clear();
        FOLDER_OF_BIOME.putAll(merged);

        KNOWN_FOLDERS.clear();
        KNOWN_FOLDERS.addAll(folders);

        // A missing file is written even when nothing changed, so the first scan always produces a
        // cache.
        if (changed || !Files.exists(CACHE_FILE)) {
            saveToDisk();
            BiomeControlEngineMod.LOGGER.info(
                    "Biome Control Engine: карта измерений биомов обновлена ({} папок, {} биомов)",
                    KNOWN_FOLDERS.size(), FOLDER_OF_BIOME.size()
            );
        }
    }

    /**
     * loaded is set before reading, so an unreadable or malformed file is tried only once per
     * process; after a failure the manager carries on with what is in memory.
     */
    private static synchronized void loadFromDisk() {
        if (loaded) return;
        loaded = true;

        try {
            if (Files.exists(CACHE_FILE)) {
                try (Reader r = Files.newBufferedReader(CACHE_FILE, StandardCharsets.UTF_8)) {
                    Type type = new TypeToken<CacheData>() {}.getType();
                    CacheData data = GSON.fromJson(r, type);
                    // Gson returns null for an empty file, and JSON fields that are absent stay
                    // null, hence the checks.
                    if (data != null) {
                        if (data.folderOfBiome != null) FOLDER_OF_BIOME.putAll(data.folderOfBiome);
                        if (data.folderOrder != null) KNOWN_FOLDERS.addAll(data.folderOrder);
                    }
                }
            }
        } catch (IOException | JsonParseException e) {
            BiomeControlEngineMod.LOGGER.error("Biome Control Engine: не удалось прочитать dimensions_cache.json", e);
        }
    }

    private static synchronized void saveToDisk() {
        try {
            // Creates the mod's config subfolder if this is the first save.
            Files.createDirectories(CONFIG_DIR);
            try (Writer w = Files.newBufferedWriter(CACHE_FILE, StandardCharsets.UTF_8)) {
                CacheData data = new CacheData();
                // The field names of CacheData become the JSON keys folderOfBiome and folderOrder.
                data.folderOfBiome = new LinkedHashMap<>(FOLDER_OF_BIOME);
                data.folderOrder = new ArrayList<>(KNOWN_FOLDERS);
                GSON.toJson(data, CacheData.class, w);
            }
        } catch (IOException e) {
            BiomeControlEngineMod.LOGGER.error("Biome Control Engine: не удалось сохранить dimensions_cache.json", e);
        }
    }


    /**
     * Each vanilla dimension gets its own folder. Any other dimension is grouped by namespace, so
     * several dimensions from one mod share a folder, e.g. "examplemod:sky" becomes "examplemod".
     */
    private static String folderKeyFor(ResourceLocation dimId) {
        if (dimId.equals(Level.OVERWORLD.location())) return FOLDER_OVERWORLD;
        if (dimId.equals(Level.NETHER.location())) return FOLDER_NETHER;
        if (dimId.equals(Level.END.location())) return FOLDER_END;
        return dimId.getNamespace();
    }


    public static String folderOf(String biomeId) {
        loadFromDisk();
        // An unknown id reports the unresolved folder rather than null.
        return FOLDER_OF_BIOME.getOrDefault(biomeId, FOLDER_UNRESOLVED);
    }

    /**
     * Vanilla folders come first in fixed overworld, nether, end order, then modded folders sorted
     * case-insensitively by display name, then unresolved last. Vanilla folders missing from
     * KNOWN_FOLDERS are left out.
     */
    public static List<String> orderedFolders() {
        loadFromDisk();
        List<String> vanilla = new ArrayList<>();
        for (String key : new String[]{FOLDER_OVERWORLD, FOLDER_NETHER, FOLDER_END}) {
            if (KNOWN_FOLDERS.contains(key)) vanilla.add(key);
        }

        List<String> modded = new ArrayList<>();
        for (String key : KNOWN_FOLDERS) {
            if (!vanilla.contains(key) && !key.equals(FOLDER_UNRESOLVED)) modded.add(key);
        }
        modded.sort(Comparator.comparing(k -> displayName(k).getString().toLowerCase(Locale.ROOT)));

        List<String> result = new ArrayList<>(vanilla);
        result.addAll(modded);
        if (KNOWN_FOLDERS.contains(FOLDER_UNRESOLVED)) result.add(FOLDER_UNRESOLVED);
        return result;
    }

    public static Component displayName(String folderKey) {
        return switch (folderKey) {
            case FOLDER_OVERWORLD -> Component.translatable("biomecontrolengine.folder.overworld");
            case FOLDER_NETHER -> Component.translatable("biomecontrolengine.folder.nether");
            case FOLDER_END -> Component.translatable("biomecontrolengine.folder.end");
            case FOLDER_UNRESOLVED -> Component.translatable("biomecontrolengine.folder.unresolved");
            default -> {
                // A namespace folder is labelled with the loaded mod's display name; if no mod has
                // that id, the key is capitalized instead, e.g. "examplemod" becomes "Examplemod".
                String modName = ModList.get().getModContainerById(folderKey)
                        .map(c -> c.getModInfo().getDisplayName())
                        .orElseGet(() -> capitalize(folderKey));
                yield Component.literal(modName);
            }
        };
    }

    private static String capitalize(String s) {
        // Guards charAt(0) against an empty key.
        if (s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Target type Gson reads and writes for the cache file.
     */
    private static class CacheData {
        Map<String, String> folderOfBiome;
        List<String> folderOrder;
    }
}

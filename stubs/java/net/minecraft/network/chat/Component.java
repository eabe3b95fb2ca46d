/*
 * Stand-in for Minecraft's text components (not Mojang code): literal or translated text with
 * appended parts. Translations come from every assets/<namespace>/lang/en_us.json in the build's
 * resource folders; an unknown key shows as itself.
 */
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * In Minecraft, Component is an interface whose factories return MutableComponent with styles;
 * this class has no styles.
 */
public class Component implements FormattedText {
    private static Map<String, String> language;

    private final String key;
    private final String text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    private Component(String key, String text, Object[] args) {
        this.key = key;
        this.text = text;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(null, text, new Object[0]);
    }

    public static Component empty() {
        return literal("");
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, null, args);
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? text : translate());
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    private String translate() {
        String pattern = language().getOrDefault(key, key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof FormattedText t ? t.getString() : String.valueOf(args[i]);
        }
        try {
            // String.format accepts more specifiers than Minecraft's translation parser, which
            // allows only %s, %% and %n$s.
            return String.format(pattern, shown);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            Map<String, String> loaded = new HashMap<>();
            try {
                for (URL assets : Collections.list(Component.class.getClassLoader().getResources("assets"))) {
                    // Lang files inside jars are skipped; Minecraft loads them through its
                    // resource manager.
                    if (!"file".equals(assets.getProtocol())) continue;
                    try (Stream<Path> namespaces = Files.list(Path.of(assets.toURI()))) {
                        for (Path lang : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::exists).toList()) {
                            loaded.putAll(new Gson().<Map<String, String>>fromJson(Files.readString(lang),
                                    new TypeToken<Map<String, String>>() {}.getType()));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
            language = loaded;
        }
        return language;
    }
}

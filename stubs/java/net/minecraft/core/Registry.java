/* Stand-in for Minecraft's Registry (not Mojang code): values by id, in registration order. */
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder<T>> holders = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** The host's part: adds a value and hands back its holder. */
    public Holder<T> register(ResourceLocation id, T value) {
        Holder<T> holder = new Holder<>(ResourceKey.create(key, id), value);
        // A second value under the same id replaces the first here; Minecraft's registry throws.
        holders.put(id, holder);
        return holder;
    }

    public T get(ResourceLocation id) {
        Holder<T> holder = holders.get(id);
        return holder == null ? null : holder.value();
    }

    public Set<ResourceLocation> keySet() {
        return holders.keySet();
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> entries = new LinkedHashSet<>();
        for (Holder<T> holder : holders.values()) {
            entries.add(new AbstractMap.SimpleImmutableEntry<>(holder.key(), holder.value()));
        }
        return entries;
    }

    /** The id of a registered value; null when it is not in this registry. */
    public ResourceLocation getKey(T value) {
        for (Map.Entry<ResourceLocation, Holder<T>> e : holders.entrySet()) {
            if (e.getValue().value() == value) return e.getKey();
        }
        return null;
    }
}

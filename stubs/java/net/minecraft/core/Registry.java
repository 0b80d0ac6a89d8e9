// Stand-in for Minecraft's Registry: entries by id in registration order, each id and each value once.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceKey<T>> keys = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Throws IllegalStateException when the id or the value is already registered. */
    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        if (registry.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + registry.key.location());
        }
        if (registry.keys.containsKey(value)) {
            throw new IllegalStateException("Value registered twice: " + id + " in " + registry.key.location());
        }
        registry.byId.put(id, value);
        registry.keys.put(value, ResourceKey.create(registry.key, id));
        return value;
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(keys.get(value));
    }

    /** The value's id, or null when it is not registered here. */
    public Identifier getKey(T value) {
        ResourceKey<T> k = keys.get(value);
        return k == null ? null : k.location();
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Iterator<T> iterator() {
        return java.util.Collections.unmodifiableCollection(byId.values()).iterator();
    }
}

// Stand-in for Minecraft's registries: values by identifier and identifiers by value.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class Registry<T> {
    private final Map<Identifier, T> byId = new HashMap<>();
    private final Map<T, Identifier> byValue = new HashMap<>();

    public <V extends T> V register(String path, V value) {
        Identifier id = Identifier.parse(path);
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    /** Looks a value up by name, throwing with the kind of value in the message when there is none. */
    public T getValueOrThrow(String kind, String name) {
        T value = byId.get(Identifier.parse(name));
        if (value == null) {
            throw new IllegalArgumentException("unknown " + kind + ": " + name);
        }
        return value;
    }
}

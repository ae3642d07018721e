// Stand-in for Fabric Loader's FabricLoader: the config directory (config/ under the working
// directory) and the mods on the class path, read from their fabric.mod.json files.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        Path dir = Path.of("config").toAbsolutePath();
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The fabric.mod.json of every mod on the class path. */
    public List<JsonObject> getMods() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }

    /** A new instance of each class that the mods list under the key in "entrypoints". */
    public <T> List<Entrypoint<T>> getEntrypoints(String key, Class<T> type) {
        List<Entrypoint<T>> entrypoints = new ArrayList<>();
        for (JsonObject mod : getMods()) {
            JsonObject declared = mod.getAsJsonObject("entrypoints");
            if (declared == null || !declared.has(key)) {
                continue;
            }
            for (JsonElement name : declared.getAsJsonArray(key)) {
                try {
                    Object instance = Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
                    entrypoints.add(new Entrypoint<>(mod.get("id").getAsString(), type.cast(instance)));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create entrypoint " + name, e);
                }
            }
        }
        return entrypoints;
    }

    public record Entrypoint<T>(String modId, T instance) {
    }
}

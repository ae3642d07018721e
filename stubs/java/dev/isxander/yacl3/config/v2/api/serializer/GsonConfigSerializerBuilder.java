// Stand-in for YACL's Gson serializer: writes the @SerialEntry fields as a JSON object, and reads
// them back (leniently for JSON5, so comments are allowed). A missing file is written with the
// current values; a file that can't be read throws before any field changes.
package dev.isxander.yacl3.config.v2.api.serializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.Strictness;

import dev.isxander.yacl3.config.v2.api.ConfigClassHandler;
import dev.isxander.yacl3.config.v2.api.ConfigSerializer;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

public final class GsonConfigSerializerBuilder<T> implements ConfigSerializer<T> {
    private final ConfigClassHandler<T> handler;
    private Path path;
    /**
     * Starts as a plain GsonBuilder, so the file is written on one line and without adapters for
     * Minecraft types. YACL's default builder pretty-prints and registers such adapters.
     */
    private GsonBuilder gsonBuilder = new GsonBuilder();
    private boolean json5;

    private GsonConfigSerializerBuilder(ConfigClassHandler<T> handler) {
        this.handler = handler;
    }

    public static <T> GsonConfigSerializerBuilder<T> create(ConfigClassHandler<T> handler) {
        return new GsonConfigSerializerBuilder<>(handler);
    }

    public GsonConfigSerializerBuilder<T> setPath(Path path) {
        this.path = path;
        return this;
    }

    public GsonConfigSerializerBuilder<T> appendGsonBuilder(UnaryOperator<GsonBuilder> operator) {
        this.gsonBuilder = operator.apply(gsonBuilder);
        return this;
    }

    public GsonConfigSerializerBuilder<T> setJson5(boolean json5) {
        this.json5 = json5;
        return this;
    }

    public ConfigSerializer<T> build() {
        return this;
    }

    private Gson gson() {
        return gsonBuilder.setStrictness(json5 ? Strictness.LENIENT : Strictness.STRICT).create();
    }

    @Override
    public void save() {
        Gson gson = gson();
        JsonObject json = new JsonObject();
        try {
            for (Field field : handler.fields()) {
                json.add(field.getName(), gson.toJsonTree(field.get(handler.instance()), field.getGenericType()));
            }
            Files.createDirectories(path.getParent());
            Files.writeString(path, gson.toJson(json));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void load() {
        if (!Files.exists(path)) {
            save();
            return;
        }
        Gson gson = gson();
        Map<Field, Object> values = new LinkedHashMap<>();
        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject json = gson.fromJson(reader, JsonObject.class);
            if (json == null) {
                throw new JsonParseException(path + " is empty");
            }
            for (Field field : handler.fields()) {
                if (json.has(field.getName())) {
                    values.put(field, gson.fromJson(json.get(field.getName()), field.getGenericType()));
                }
            }
            for (Map.Entry<Field, Object> value : values.entrySet()) {
                value.getKey().set(handler.instance(), value.getValue());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

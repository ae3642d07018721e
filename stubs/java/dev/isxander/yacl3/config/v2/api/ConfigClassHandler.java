// Stand-in for YACL's ConfigClassHandler: the live instance of a config class, a separate instance
// with its defaults, its @SerialEntry fields, and the serializer that saves and loads them.
package dev.isxander.yacl3.config.v2.api;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

public final class ConfigClassHandler<T> {
    private final T instance;
    private final T defaults;
    private final List<Field> fields;
    private ConfigSerializer<T> serializer;

    private ConfigClassHandler(Class<T> configClass) throws ReflectiveOperationException {
        this.instance = configClass.getDeclaredConstructor().newInstance();
        this.defaults = configClass.getDeclaredConstructor().newInstance();
        this.fields = Arrays.stream(configClass.getDeclaredFields())
                .filter(field -> field.isAnnotationPresent(SerialEntry.class) && !Modifier.isStatic(field.getModifiers()))
                .toList();
    }

    public static <T> Builder<T> createBuilder(Class<T> configClass) {
        return new Builder<>(configClass);
    }

    public T instance() {
        return instance;
    }

    public T defaults() {
        return defaults;
    }

    public List<Field> fields() {
        return fields;
    }

    /**
     * Returns true whenever it returns, because a failing load throws here. YACL's handler catches
     * the failure and returns false.
     */
    public boolean load() {
        serializer.load();
        return true;
    }

    public void save() {
        serializer.save();
    }

    public static final class Builder<T> {
        private final Class<T> configClass;
        private Function<ConfigClassHandler<T>, ConfigSerializer<T>> serializer;

        private Builder(Class<T> configClass) {
            this.configClass = configClass;
        }

        public Builder<T> serializer(Function<ConfigClassHandler<T>, ConfigSerializer<T>> serializer) {
            this.serializer = serializer;
            return this;
        }

        public ConfigClassHandler<T> build() {
            try {
                ConfigClassHandler<T> handler = new ConfigClassHandler<>(configClass);
                handler.serializer = serializer.apply(handler);
                return handler;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + configClass.getName(), e);
            }
        }
    }
}

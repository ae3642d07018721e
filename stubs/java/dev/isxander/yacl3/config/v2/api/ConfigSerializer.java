// Stand-in for YACL's ConfigSerializer: moves a handler's instance to and from its file.
package dev.isxander.yacl3.config.v2.api;

public interface ConfigSerializer<T> {
    void save();

    void load();
}

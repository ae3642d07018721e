// Stand-in for YACL's ControllerBuilder: turns what the user types into a value of the option.
package dev.isxander.yacl3.api.controller;

public interface ControllerBuilder<T> {
    /** Throws IllegalArgumentException, saying why, for text that is not a value of this kind. */
    T parse(String text);
}

// Stand-in for YACL's TickBoxControllerBuilder: true or false.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public final class TickBoxControllerBuilder implements ControllerBuilder<Boolean> {
    /**
     * The option is ignored here, unlike YACL, which binds the controller to it.
     */
    public static TickBoxControllerBuilder create(Option<Boolean> option) {
        return new TickBoxControllerBuilder();
    }

    @Override
    public Boolean parse(String text) {
        if (!text.equals("true") && !text.equals("false")) {
            throw new IllegalArgumentException("a tick box takes true or false, not " + text);
        }
        return Boolean.valueOf(text);
    }
}

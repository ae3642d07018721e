// Stand-in for YACL's IntegerFieldControllerBuilder: a whole number, held to the range.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public class IntegerFieldControllerBuilder implements ControllerBuilder<Integer> {
    protected int min = Integer.MIN_VALUE;
    protected int max = Integer.MAX_VALUE;

    /**
     * The option is ignored here. YACL's builder keeps it to bind the controller to that option.
     */
    public static IntegerFieldControllerBuilder create(Option<Integer> option) {
        return new IntegerFieldControllerBuilder();
    }

    public IntegerFieldControllerBuilder range(int min, int max) {
        this.min = min;
        this.max = max;
        return this;
    }

    @Override
    public Integer parse(String text) {
        try {
            return (int) Math.max(min, Math.min(max, Long.parseLong(text)));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a whole number: " + text);
        }
    }
}

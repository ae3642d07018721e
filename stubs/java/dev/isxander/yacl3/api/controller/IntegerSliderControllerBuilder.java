// Stand-in for YACL's IntegerSliderControllerBuilder: a whole number in the range, on min + k * step.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public final class IntegerSliderControllerBuilder extends IntegerFieldControllerBuilder {
    private int step = 1;

    public static IntegerSliderControllerBuilder create(Option<Integer> option) {
        return new IntegerSliderControllerBuilder();
    }

    @Override
    public IntegerSliderControllerBuilder range(int min, int max) {
        super.range(min, max);
        return this;
    }

    public IntegerSliderControllerBuilder step(int step) {
        this.step = step;
        return this;
    }

    /** Lands on the nearest position, and never past the last one that fits below max. */
    @Override
    public Integer parse(String text) {
        long steps = Math.min(Math.round((super.parse(text) - (double) min) / step), ((long) max - min) / step);
        return (int) (min + steps * step);
    }
}

// Stand-in for Minecraft's RandomSource.
package net.minecraft.util;

import java.util.Random;

/**
 * Only nextGaussian, unlike Minecraft's interface.
 */
public final class RandomSource {
    private final Random random = new Random();

    public double nextGaussian() {
        return random.nextGaussian();
    }
}

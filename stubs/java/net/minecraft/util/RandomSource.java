// Stand-in for Minecraft's RandomSource: a seedable random source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    void setSeed(long seed);

    static RandomSource createThreadLocalInstance() {
        Random random = new Random();
        return random::setSeed;
    }
}

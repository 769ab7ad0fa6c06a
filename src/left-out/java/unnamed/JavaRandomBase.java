package unnamed;

import java.util.Random;

/**
 * Base {@link RandomSource} implementation that delegates the calls to the {@link Random}
 * returned by {@link #getRandom()}.
 */
public abstract class JavaRandomBase extends RandomSource {
    /**
     * @return the underlying {@link Random} instance.
     */
    public abstract Random getRandom();

    @Override
    public int nextBits(int bitCount) {
        return RandomBits.takeBits(getRandom().nextInt(), bitCount);
    }

    @Override
    public boolean nextBoolean() {
        return getRandom().nextBoolean();
    }

    @Override
    public float nextFloat() {
        return getRandom().nextFloat();
    }

    @Override
    public int nextInt() {
        return getRandom().nextInt();
    }

    @Override
    public int nextIntBounded(int bounds) {
        return getRandom().nextInt(bounds);
    }

    @Override
    public long nextLong() {
        return getRandom().nextLong();
    }
}

package unnamed;

import java.util.Random;

public final class Util {
    /**
     * Seeded with 0, so rolls repeat even before seed() runs.
     */
    private static Random random = new Random(0);

    /** The start seeds it with the scene's seed, so the rolls of a level repeat. */
    public static void seed(long seed) {
        random = new Random(seed);
    }

    /** A number from lo to hi, both included. */
    public static int random(int lo, int hi) {
        // The shift drops the sign bit so the remainder is never negative; 0 to 99 gives 100
        // values.
        return lo + (random.nextInt() >>> 1) % (hi - lo + 1);
    }

    /** True with a chance of p percent. */
    public static boolean chance(int p) {
        return random(0, 99) < p;
    }
}

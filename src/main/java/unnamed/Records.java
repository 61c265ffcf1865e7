package unnamed;

public final class Records {
    /** Kills per counter id. */
    public static int[] killCounts = new int[32];
}

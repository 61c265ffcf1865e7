package unnamed;

/** Game-wide counters: stats[11] is the level number; flags[5] is 1 on an auto-scrolling level. */
public final class PlayerStats {
    /**
     * Slots are fixed indexes; any index past 47 or 15 throws.
     */
    public static int[] stats = new int[48];
    public static int[] flags = new int[16];
}

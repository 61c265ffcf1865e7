package unnamed;

/**
 * The player's animations for each action, like Boss.stateTable: 0 stand, 1 walk, 2 air,
 * 3 attack, 5 hurt, 6 launched (its fourth entry is the straight-up launch), 7 dead, 9 crouch.
 */
public final class Config {
    /**
     * Indexed by state; the empty entries 4 and 8 start no animation in handleEvent.
     */
    public static final int[][] table = { { 0 }, { 1 }, { 2 }, { 3 }, new int[0], { 4 }, { 5, 5, 5, 2 }, { 6 }, new int[0], { 7 } };
    /** Prints load failures when set. */
    public static boolean debug;
}

package unnamed;

public final class Combat {
    /** Set by an enemy's contact hit; the player clears it when his hurt time ends. */
    public static boolean playerHit;
}

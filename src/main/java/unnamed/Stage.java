package unnamed;

public final class Stage {
    /** A boss fight is on; the HUD shows the boss gauge while it is set. */
    public static boolean bossActive;
}

package unnamed;

public final class Config2 {
    /** Prints load failures when set. */
    public static boolean debug;
}

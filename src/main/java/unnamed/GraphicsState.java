package unnamed;

/** The clip set of one object type, and the set that actors paint with now. */
public final class GraphicsState {
    private static Clip[] current;
    public Clip[] clips;

    public GraphicsState(Clip[] clips) {
        this.clips = clips;
    }

    /**
     * Returns the current set without changing it; null until set is called.
     */
    public static Clip[] save() {
        return current;
    }

    public static void set(Clip[] clips) {
        current = clips;
    }
}

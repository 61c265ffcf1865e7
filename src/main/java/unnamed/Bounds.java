package unnamed;

/** The size of the current level in tiles. */
public final class Bounds {
    /**
     * Tile counts; a tile is 16 by 16 pixels.
     */
    public static int cols;
    public static int rows;
}

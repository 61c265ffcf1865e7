package unnamed;

/**
 * One level's map, chunk `index` of cfg.bin: cols, rows, the auto-scroll flag, then the tiles row
 * by row. Tiles are 16 pixels: 0 empty, 10 and 17 solid, 8, 9 and 12 ledges, 13 deadly.
 */
public final class Level {
    public static Level current;
    /** The tile clips, one per tile value. */
    public static Clip[] clips;
    public int width, height;
    private final short[] map;
    private final int cols, rows;

    public Level(int index) {
        map = GameData.chunkData[index];
        cols = map[0];
        rows = map[1];
        // Building a level also sets Bounds and the auto-scroll flag, so the last level built
        // rules them.
        Bounds.cols = cols;
        Bounds.rows = rows;
        PlayerStats.flags[5] = map[2];
        width = cols * 16;
        height = rows * 16;
    }

    /** Outside the map every tile is empty. */
    public int tileAt(int tx, int ty) {
        if (tx < 0 || ty < 0 || tx >= cols || ty >= rows) {
            return 0;
        }
        // Tiles follow the three header shorts: on a 160-column map tile (2, 1) is at 3 + 160 + 2
        // = 165.
        return map[3 + ty * cols + tx];
    }
}

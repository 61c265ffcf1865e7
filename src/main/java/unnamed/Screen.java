package unnamed;

/** The size of the drawing area in pixels; the canvas sets it at the start. */
public final class Screen {
    /**
     * 240 by 320 until the canvas sets them; Menu reads them on every paint.
     */
    public static int width = 240;
    public static int height = 320;
}

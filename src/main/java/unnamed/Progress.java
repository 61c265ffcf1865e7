package unnamed;

import java.util.Vector;

public final class Progress {
    /** Set once the level is built. */
    public static boolean ready;
    /** The respawn point, recorded by the checkpoint (8.8 fixed point). */
    public static int lastX, lastY;
    /** The bag: the items the player carries. */
    public static Vector bag = new Vector();
}

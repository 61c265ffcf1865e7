package unnamed;

/**
 * Plays one animation of an actor's scene entry. Each frame is a 9-byte record: duration in ticks,
 * flags (1 = action frame), clip, body half-width, body height, attack box start and end ahead of
 * the actor, attack height, and the rider's y offset.
 *
 * Bits: 2 = the last request was refused (no such animation), 4 = the animation has finished,
 * 8 = hold: once finished it stays on its last frame instead of starting over.
 */
public final class Animator {
    public int bits;
    /** The animation's own short; see Actor.setAnim for how it moves the actor. */
    public short mode;
    /** offset[1] is where a rider stands, relative to the actor's y. */
    public int[] offset = new int[2];
    public int frame, ticks, plays;
    byte[] frames;

    public boolean isSet(int bit) {
        return (bits & bit) != 0;
    }

    public void set(int bit) {
        bits |= bit;
    }

    public void clear(int bit) {
        bits &= ~bit;
    }

    /** Starts animation n of scene entry type, or refuses it and keeps the current one. */
    boolean start(int type, int n) {
        // No set when there is no frames table or type is out of range.
        byte[][] set = GameData.entryAnimFrames == null || type < 0 || type >= GameData.entryAnimFrames.length ? null : GameData.entryAnimFrames[type];
        if (set == null || n < 0 || n >= set.length || set[n].length == 0) {
            bits |= 2;
            return false;
        }
        frames = set[n];
        mode = GameData.entryAnimModes[type][n];
        // Hold (8) survives a new start; refused and finished are cleared.
        frame = ticks = plays = 0;
        bits &= ~(2 | 4);
        offset[1] = frames[8];
        return true;
    }

    /** One tick. The animation counts as finished after owner.repeatCount plays (at least one). */
    void tick(Actor owner) {
        // Unsigned duration; 0 or 1 advances every tick.
        if (frames == null || ++ticks < (frames[frame * 9] & 0xFF)) {
            return;
        }
        ticks = 0;
        if ((frame + 1) * 9 < frames.length) {
            frame++;
        } else {
            // repeatCount 0 or 1 finishes after one play; it is zeroed on finishing, so the next
            // animation plays once unless set again.
            boolean done = ++plays >= owner.repeatCount;
            if (done) {
                bits |= 4;
                owner.repeatCount = 0;
                plays = 0;
            }
            // With hold, a finished animation stays on its last frame.
            if (!done || (bits & 8) == 0) {
                frame = 0;
            }
        }
        offset[1] = frames[frame * 9 + 8];
    }

    /** Byte k of the current frame's record, or 0 without an animation. */
    int at(int k) {
        // Signed byte; callers mask with 0xFF where they need unsigned.
        return frames == null ? 0 : frames[frame * 9 + k];
    }
}

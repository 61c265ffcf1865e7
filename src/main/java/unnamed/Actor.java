package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The base of everything in a level: the player, the level objects (Monster) and the enemies
 * (Boss). Positions and velocities are 8.8 fixed point; boxes are in pixels (left, top, right,
 * bottom), and tiles are 16 pixels. posY >> 8 is the body's lowest row: an actor standing on a
 * tile whose top is at 160 has y 159.
 *
 * Each actor is built from one placement record of the scene (GameData.pathData): type index,
 * x, y, flags (1 = faces left, 2 = not placed at the start, 4 = hidden), animation, box (4), velX, velY,
 * accelX, accelY, the item it drops (type << 8 | level), attributes; the behaviour parameters
 * follow from index 15.
 *
 * Flags live in two words picked by the top bits: 0x40000000 the first, 0x80000000 the second.
 * 0x40080000 load the parameters on the first frame, 0x40100000 was hit, 0x40200000 dying;
 * 0x80000001 faces left, 0x80000008 visible, 0x80000080 frozen.
 */
public abstract class Actor {
    /**
     * Shared scratch boxes; overlaps reads tmpBox as the caller left it, so fill it just before
     * calling.
     */
    public static short[] tmpBox = new short[4];
    public static short[] tmpBox2 = new short[4];
    /**
     * Private scratch boxes, overwritten by every getBox call that uses them, so their contents
     * never outlive one test.
     */
    private static short[] boxA = new short[4], boxB = new short[4];
    /**
     * 8.8 fixed point: 96/256 = 0.375 pixels per frame added to velY each frame.
     */
    private static final int GRAVITY = 96;

    public int posX, posY, velX, velY, accelX, accelY;
    public int typeIndex, recordIndex, boxSet;
    public int[] params = new int[8];
    public int[] stats = new int[48];
    public int attributes;
    public int targetX, targetY;
    public int timer, statusFlags, idleTicks;
    public int dropType, dropLevel;
    public short[] dropItems = new short[1];
    public short killCounterId;
    public int repeatCount;
    public boolean staggered, invulnerable, needsThink;
    public int walkSpeed, gravity, moveStep, pushSpeed;
    public boolean blockedLeft, blockedRight, blockedUp, blockedDown;
    public boolean blockedByWall, atLedge, passWalls, passLedges;
    public int facing = 1;
    public int state, stateTimer, anim;
    public Animator animator = new Animator();
    /** The animations per state that handleEvent starts, or null. */
    int[][] stateAnims;
    /** The variant set by setType; it picks the clip the actor paints with. */
    int kind;
    boolean live;
    /**
     * Bits 0-29 of a flag constant; bit 30 picks flagsA, anything else goes to flagsB.
     */
    private int flagsA, flagsB;
    /**
     * Top pixel row of the last tile hits found; applyMove only reads it when blockedDown is set,
     * and the down probe runs last in moveBox.
     */
    private int landY;

    /** Reset on (re)spawn from the actor's own record. */
    public void reset() {
        short[] rec = GameData.pathData;
        int at = GameData.segmentIndex[recordIndex];
        initBase();
        // Only the first-frame parameter load is pending; hit and dying are cleared.
        flagsA = 0x80000;
        // Record flag 4 hides the actor by leaving the visible bit off. setDir must come after
        // this line, or its facing bit is wiped.
        flagsB = (rec[at + 3] & 4) != 0 ? 0 : 8;
        setDir((rec[at + 3] & 1) != 0 ? -1 : 1);
        // Record positions are pixels; shifted to 8.8, and the target starts at the spawn point.
        targetX = posX = rec[at + 1] << 8;
        targetY = posY = rec[at + 2] << 8;
        state = stateTimer = timer = statusFlags = idleTicks = repeatCount = moveStep = 0;
        staggered = invulnerable = false;
        // Clears hold, refused and finished before the record's animation starts.
        animator.bits = 0;
        // setAnim may set velocities from its mode; the record's values below overwrite them, so
        // this order keeps the record's.
        setAnim(rec[at + 4]);
        velX = rec[at + 9];
        velY = rec[at + 10];
        accelX = rec[at + 11];
        accelY = rec[at + 12];
        // High byte type, low byte level: 0x0305 gives type 3, level 5.
        dropType = rec[at + 13] >> 8;
        dropLevel = rec[at + 13] & 0xFF;
    }

    /** One frame of behaviour; false when the actor is not active (removed, or far from the view). */
    public boolean think() {
        // Parsed as !live || (!needsThink && !nearView()): player and Monster run every frame,
        // others only near the view.
        if (!live || !needsThink && !nearView()) {
            return false;
        }
        // moveStep is a one-frame push, used up here; blockMove zeroes it to cancel it.
        posX += moveStep;
        moveStep = 0;
        animator.tick(this);
        return true;
    }

    private boolean nearView() {
        int x = posX >> 8, y = posY >> 8;
        // Margins of one screen width across and half a screen height down and up, strict at the
        // edges.
        return x > Camera.viewRect[0] - Screen.width && x < Camera.viewRect[2] + Screen.width
                && y > Camera.viewRect[1] - Screen.height / 2 && y < Camera.viewRect[3] + Screen.height / 2;
    }

    public void initBase() {
        walkSpeed = 100;
        gravity = GRAVITY;
        velX = velY = accelX = accelY = pushSpeed = 0;
        passWalls = passLedges = false;
        blockedLeft = blockedRight = blockedUp = blockedDown = blockedByWall = atLedge = false;
    }

    /** Undoes a carry relation: stops the actor and lets its rider go. */
    public void resetPhysics() {
        velX = velY = accelX = accelY = moveStep = 0;
        // player is null until its record has been built.
        if (GameState.player != null && GameState.player.carrier == this) {
            GameState.player.dismount();
        }
    }

    public void resetAnimation() {
        animator.bits = 0;
        animator.frame = animator.ticks = animator.plays = 0;
    }

    public boolean hasAttribute(int bit) {
        return (attributes & bit) != 0;
    }

    public boolean hasFlag(int flag) {
        // e.g. 0x80000008 tests bit 3 of flagsB, 0x40200000 bit 21 of flagsA.
        return (((flag & 0x40000000) != 0 ? flagsA : flagsB) & flag & 0x3FFFFFFF) != 0;
    }

    public void setFlag(int flag) {
        if ((flag & 0x40000000) != 0) {
            flagsA |= flag & 0x3FFFFFFF;
        } else {
            flagsB |= flag & 0x3FFFFFFF;
        }
    }

    public void clearFlag(int flag) {
        if ((flag & 0x40000000) != 0) {
            flagsA &= ~(flag & 0x3FFFFFFF);
        } else {
            flagsB &= ~(flag & 0x3FFFFFFF);
        }
    }

    /** Instance parameter k (0x4000 | k) of the actor's record; -1 past the record's end. */
    public short getParam(int n) {
        // Needs segmentIndex[recordIndex + 1], the next record's start, as the end bound.
        int at = GameData.segmentIndex[recordIndex] + (n & 0x3FFF);
        return at < GameData.segmentIndex[recordIndex + 1] ? GameData.pathData[at] : -1;
    }

    /** Copies the box of record index into dst. */
    public static short[] loadBox(int index, short[] dst) {
        // The box is record words 5 to 8.
        System.arraycopy(GameData.pathData, GameData.segmentIndex[index] + 5, dst, 0, 4);
        return dst;
    }

    /** Builds the actor of record id at x, y. */
    public static Actor spawn(int id, int x, int y, boolean flipped) {
        // create resets the actor from its record first; x and y here are already 8.8 and replace
        // the record's position.
        Actor a = GameState.create(id);
        if (a != null) {
            a.targetX = a.posX = x;
            a.targetY = a.posY = y;
            a.setDir(flipped ? -1 : 1);
        }
        return a;
    }

    public static boolean isSolidTile(int tile) {
        return tile == 10 || tile == 17;
    }

    /** A ledge tile, one that gives support from above: 8, 9 or 12. */
    public static boolean isLedgeTile(int tile) {
        return tile == 8 || tile == 9 || tile == 12;
    }

    /**
     * Enters logical state n and restarts the state timer; true when the state changed. With a
     * table of animations per state, one of the state's animations starts, picked at random.
     */
    public boolean handleEvent(int n) {
        // Read before the assignment; stateTimer restarts even when the state stays the same.
        boolean changed = state != n;
        state = n;
        stateTimer = 0;
        if (stateAnims != null && n >= 0 && n < stateAnims.length && stateAnims[n].length > 0) {
            int[] anims = stateAnims[n];
            // The state's animation never launches: a jump starts only from its own setAnim
            // (the table's state 2 entry is 0x62's jump, which its walk must not take off with).
            int vy = velY;
            setAnim(anims[anims.length > 1 ? Util.random(0, anims.length - 1) : 0]);
            velY = vy;
        }
        return changed;
    }

    public void setup(int state, int facing) {
        handleEvent(state);
        setDir(facing);
    }

    /**
     * Starts animation n; false when there is none. The animation's mode moves the actor:
     * 1 stands, 2 walks, 3 runs, 4 dashes back, 5 jumps; 0 leaves the velocity alone.
     */
    public boolean setAnim(int n) {
        // A refused start leaves anim and the velocities unchanged.
        if (!animator.start(typeIndex, n)) {
            return false;
        }
        anim = n;
        switch (animator.mode) {
        case 1:
            velX = 0;
            break;
        case 2:
            // 8.8 speeds: walk 1 px per frame, run 2, dash back 3 against facing, jump 5 upward.
            velX = facing << 8;
            break;
        case 3:
            velX = facing << 9;
            break;
        case 4:
            velX = -facing * 768;
            break;
        case 5:
            velX = facing << 8;
            velY = -5 << 8;
            break;
        }
        return true;
    }

    public void pump() {
        animator.tick(this);
    }

    public int getFrame() {
        return animator.frame;
    }

    public boolean isActionFrame() {
        return (animator.at(1) & 1) != 0;
    }

    public void setType(int type) {
        kind = type;
    }

    /**
     * Box 1 is the body, box 2 the attack (its height reaches up from the feet, or down when
     * negative), both from the current frame and mirrored by facing.
     */
    public short[] getBox(int k, short[] box) {
        // Bytes 3 and 4 are masked to unsigned; bytes 5 to 7 stay signed.
        int left, right, top, bottom = 0;
        if (k == 1) {
            right = animator.at(3) & 0xFF;
            left = -right;
            top = -(animator.at(4) & 0xFF);
        } else {
            left = animator.at(5);
            right = animator.at(6);
            // Height 20 gives top -20, bottom 0; height -20 gives top 0, bottom 20.
            top = Math.min(-animator.at(7), 0);
            bottom = Math.max(-animator.at(7), 0);
        }
        if (facing < 0) {
            // Mirror about x: an attack span 4..20 facing left becomes -20..-4.
            int l = left;
            left = -right;
            right = -l;
        }
        // One past the lowest row, so the bottom edge is exclusive: y 159 gives bottom 160.
        int y = (posY >> 8) + 1;
        box[0] = (short) ((posX >> 8) + left);
        box[1] = (short) (y + top);
        box[2] = (short) ((posX >> 8) + right);
        box[3] = (short) (y + bottom);
        return box;
    }

    public boolean bodyHits(Actor a) {
        return Collision.overlaps(getBox(1, boxA), a.getBox(1, boxB));
    }

    public boolean attackHits(Actor a) {
        return Collision.overlaps(getBox(2, boxA), a.getBox(1, boxB));
    }

    /** tmpBox, as the caller left it, against a's body box. */
    public boolean overlaps(Actor a) {
        return Collision.overlaps(tmpBox, a.getBox(1, boxB));
    }

    /** The player's position lies in this actor's region, the box of its record. */
    public boolean inRange(Actor a) {
        loadBox(boxSet, boxA);
        int x = a.posX >> 8, y = a.posY >> 8;
        // Inclusive on all four edges, unlike Collision.overlaps.
        return x >= boxA[0] && x <= boxA[2] && y >= boxA[1] && y <= boxA[3];
    }

    /** The player is within range pixels across, and ahead of the actor when front is set. */
    public boolean inRange(int range, boolean front) {
        Actor p = GameState.player;
        return Math.abs(p.posX - posX) >> 8 <= range && (!front || isFacing(p));
    }

    public int getDir() {
        return facing;
    }

    public void setDir(int dir) {
        facing = dir < 0 ? -1 : 1;
        if (facing < 0) {
            flagsB |= 1;
        } else {
            flagsB &= ~1;
        }
    }

    public void turnAround() {
        setDir(-facing);
        velX = -velX;
    }

    public boolean isFacing(Actor a) {
        // An actor at the same x counts as ahead only when facing right.
        return a.posX >= posX ? facing > 0 : facing < 0;
    }

    public void faceTarget() {
        setDir(GameState.player.posX < posX ? -1 : 1);
    }

    public int speed() {
        // Integer division: walkSpeed 150 reads back as 1.
        return walkSpeed / 100;
    }

    public void setSpeed(int n) {
        walkSpeed = n * 100;
    }

    /** A velocity scaled by walkSpeed, a percentage. */
    public int stepOf(int v) {
        // Truncates toward zero: velX 256 at 150 gives 384, and 1 at 50 gives 0.
        return v * walkSpeed / 100;
    }

    public int tickStep() {
        return stepOf(1 << 8);
    }

    /** Position plus velocity, through everything. */
    public void move() {
        posX += velX;
        posY += velY;
    }

    /** A physics step: gravity, tile collision and the blocked flags. */
    public void applyMove() {
        velX += accelX;
        velY += accelY + gravity;
        // Fall speed is capped at 12 px per frame, less than one 16-pixel tile.
        if (velY > 12 << 8) {
            velY = 12 << 8;
        }
        // Only the x step is scaled by walkSpeed; y is not.
        int stepX = stepOf(velX);
        // Whole-pixel moves from the positions, so sub-pixel carry counts: fraction 0xF0 plus step
        // 0x20 crosses one pixel.
        int dx = ((posX + stepX) >> 8) - (posX >> 8);
        int dy = ((posY + velY) >> 8) - (posY >> 8);
        // Probes from the box before the move; a block in x cancels the whole x step, not just
        // part of it.
        moveBox(getBox(1, boxA), Math.abs(dx), Math.abs(dy));
        blockedByWall = !passWalls && (stepX < 0 && blockedLeft || stepX > 0 && blockedRight);
        if (!blockedByWall) {
            posX += stepX;
        }
        if (velY > 0 && blockedDown) {
            // Parsed as (landY - 1) << 8: landing on a tile top at 160 puts posY at 159.
            posY = landY - 1 << 8;
            velY = 0;
        } else {
            if (velY < 0 && blockedUp) {
                velY = 0;
            }
            posY += velY;
        }
        // Box after the move; atLedge when standing and moving with no support in the pixel just
        // past the leading edge, under the feet.
        getBox(1, boxA);
        int foot = stepX > 0 ? boxA[2] : boxA[0] - 1;
        atLedge = blockedDown && stepX != 0 && !hits(foot, boxA[3], foot, boxA[3], true);
    }

    /** Probes the tiles beside box grown by dx and dy, and sets the four blocked flags. */
    public void moveBox(short[] box, int dx, int dy) {
        // Side strips stop one row above the feet, so the floor under the body never counts as a
        // wall.
        blockedLeft = hits(box[0] - dx - 1, box[1], box[0] - 1, box[3] - 1, false);
        blockedRight = hits(box[2], box[1], box[2] + dx, box[3] - 1, false);
        blockedUp = hits(box[0], box[1] - dy - 1, box[2] - 1, box[1] - 1, false);
        // Starts at the row under the feet; kept last so landY is the ground's tile.
        blockedDown = hits(box[0], box[3], box[2] - 1, box[3] + dy, true);
    }

    /** A blocking tile in the pixel area; ledges count only below, where their top is at or under y0. */
    private boolean hits(int x0, int y0, int x1, int y1, boolean down) {
        // Arithmetic shift floors negative pixels to the right tile too.
        for (int ty = y0 >> 4; ty <= y1 >> 4; ty++) {
            for (int tx = x0 >> 4; tx <= x1 >> 4; tx++) {
                int t = Level.current.tileAt(tx, ty);
                // A ledge stops only a probe that starts at or above its top: y0 150 ignores the
                // tile at row 144 but counts the one at 160.
                if (isSolidTile(t) || down && isLedgeTile(t) && ty << 4 >= y0) {
                    landY = ty << 4;
                    return true;
                }
            }
        }
        return false;
    }

    /** Cancels this frame's step into another body. */
    public void blockMove() {
        moveStep = 0;
        blockedByWall = true;
    }

    /** Takes the actor out of the world; a dying enemy leaves its dropItems[0] as a type 7 object. */
    public void remove(boolean hide) {
        // A second remove does nothing.
        if (!live) {
            return;
        }
        if (hide) {
            clearFlag(0x80000008);
        }
        GameState.unlink(this);
        // Drops only while dying and with a positive item word.
        if (!hasFlag(0x40200000) || dropItems[0] <= 0) {
            return;
        }
        for (int id = 0; id < GameData.segmentCount; id++) {
            // The first record whose entry is 7 serves as the drop's template; without one nothing
            // drops.
            if (GameData.entryIds[GameData.pathData[GameData.segmentIndex[id]]] == 7) {
                Actor item = spawn(id, posX, posY, false);
                if (item != null) {
                    item.dropType = dropItems[0] >> 8;
                    item.dropLevel = dropItems[0] & 0xFF;
                }
                return;
            }
        }
    }

    /** Draws the visible actor's body with the clip of its frame from the current clip set. */
    public void paint(Graphics g) {
        // The clip set was set by GameState.paint for this actor's type.
        Clip[] clips = GraphicsState.save();
        if (!hasFlag(0x80000008) || clips == null || clips.length == 0) {
            return;
        }
        getBox(1, boxA);
        // Width and height are at least 2, so an empty box still draws.
        clips[(kind + (animator.at(2) & 0xFF)) % clips.length].draw(g, boxA[0] - Camera.scrollX, boxA[1] - Camera.scrollY,
                Math.max(boxA[2] - boxA[0], 2), Math.max(boxA[3] - boxA[1], 2));
    }
}
